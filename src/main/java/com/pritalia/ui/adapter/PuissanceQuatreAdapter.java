/*
 * Lists the users present on a floor for the "Puissance Quatre" feature as round avatars, with a
 * placeholder image when a user has no picture. The list is held by reference: addItem puts a user
 * at the front, removeItem drops one by equality and refresh swaps in a new list, each followed by
 * notifyDataSetChanged. Tapping a row centres the PlanFragment map on the user's coordinates. It
 * then looks up the index of the user's floor name in PlanFragment.layerNames and calls the
 * fragment's two animation methods.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * Adapter pour afficher la liste d'utilisateur du feature "Puissance Quatre"
 *
 */
public class PuissanceQuatreAdapter extends BaseAdapter {

    private static final Logger logger = Logger.getLogger(PuissanceQuatreAdapter.class);

    private Context context;
    private List<User> contactsOnFloor;
    private LayoutInflater inflater;
    private PlanFragment fragment;

    public PuissanceQuatreAdapter(Context context, List<User> contacts, PlanFragment planFragment) {
        this.context = context;
        // The caller's list is stored, not copied, so addItem and removeItem change it too.
        this.contactsOnFloor = contacts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = planFragment;
    }

    @Override
    public int getCount() {
        return contactsOnFloor.size();
    }

    @Override
    public Object getItem(int position) {
        return contactsOnFloor.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Long.valueOf(contactsOnFloor.get(position).getCustomerId());
    }


    /**
     * Ajout un nouvel utilisateur à puissance quatre
     * @param user
     */
    public void addItem(User user) {
        // New users go to position 0, so the latest arrival is listed first.
        contactsOnFloor.add(0,user);
        notifyDataSetChanged();
        logger.d("Puissance quatre: ajouter l'utilisateur " + user.getNickname() + " a l'etage " + user.getEtage());
    }

    /**
     * Supprimer un utilisateur de puissance quatre
     * @param user
     */
    public void removeItem(User user) {
        // Removal goes through User equality. A user not in the list leaves it unchanged but still
        // triggers a refresh.
        contactsOnFloor.remove(user);
        notifyDataSetChanged();
        logger.d("Puissance quatre: retirer l'utilisateur " + user.getNickname() + " de l'etage " + user.getOldFloor());
    }

    /**
     * Update liste complet de puissance quatre
     * @param list
     */
    public void refresh(List<User> list) {
        this.contactsOnFloor = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //on convertit dans un type User pour l'affichage
        final User u = (User) getItem(position);
        final ViewHolder holder;

        // Row views are recycled: a new row gets a ViewHolder stored as its tag, and a recycled
        // one reuses that tag, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.puissance_quatre_item, parent, false);
            holder.image = (CircleImageView) convertView.findViewById(R.id.image);
            holder.placeholder = (ImageView) convertView.findViewById(R.id.placeholder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing picture or a missing URL shows the placeholder and hides the avatar.
        if (u.getProfilePicture() == null) {
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        } else if (u.getProfilePicture().getUrl() == null) {
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        } else {

            // On this path the visibilities are not reset first, so a recycled row keeps its
            // previous avatar or placeholder state until the image arrives. On a load failure only
            // a log line is written.
            ImageUtils.loadImageIntoView(context, holder.image, u.getProfilePicture().getUrl(), 0, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    logger.e("Erreur: chargment image dans puissance quatre: " + u.getProfilePicture().getUrl());
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.placeholder.setVisibility(View.GONE);
                    // Returning false from both callbacks lets Glide set the image on the target
                    // as usual.
                    return false;
                }
            });

        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Recuperer les coordonnees de l'utilisatuer et naviguer
                Location location = new Location("");
                // The user's x, y and z go into the Location as longitude, latitude and altitude.
                location.setLongitude(u.getX());
                location.setLatitude(u.getY());
                location.setAltitude(u.getZ());

                fragment.centerMapToPosition(location);

                //animer d'un position a l'autre
                int index = -1;
                // The lookup asks for keys 0 to size - 1 and stops at the first name equal to the
                // user's floor. The index stays -1 when layerNames is null or no name matches.
                Map<Integer, String> layerNames = PlanFragment.layerNames;
                if (layerNames != null) {
                    for (int i = 0; i < layerNames.size(); i++) {
                        if (layerNames.get(i).equals(u.getEtage())) {
                            index = i;
                            break;
                        }
                    }
                }
                fragment.animateFloorButtons(false, false, index);
                fragment.animatePuissanceQuatre(false);
            }
        });

        return convertView;
    }

    /**
     * Caches the two image views of a row for reuse.
     */
    private static class ViewHolder {
        public CircleImageView image;
        public ImageView placeholder;
    }
}

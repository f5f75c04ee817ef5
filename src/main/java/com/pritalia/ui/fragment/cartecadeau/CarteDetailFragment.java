package com.pritalia.ui.fragment.cartecadeau;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CardHistoryView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Shows a gift card passed under "GIFTCARD" and pages its transaction history backwards from today
 * in windows of about 90 days, stopping at the card's validity date.
 */
public class CarteDetailFragment extends URContainerFragment {

	private CardInfo card = null ;
	private TextView _cardNumber = null ;
	private TextView _cardValidity = null ;
	private TextView _cardSolde = null ;
	private ListView _lv = null ;
	private Button _btnPlus = null ;
	
	private ListBaseAdapter<CardHistoryView, CardHistory> _lvAdapter = null ;
	/**
	 * Counts history requests across the first load and every follow-up; the chained loading stops
	 * once it reaches 7.
	 */
	private int nbCall = 0 ;
	/**
	 * Set by the first "plus" click and never cleared, so the button starts the chained loading
	 * only once.
	 */
	private boolean loadMore = false ;
	
	private Calendar validity = null ;
	/**
	 * Starts at now and moves backwards; after each request it holds the start of the window just
	 * requested, which becomes the end of the next one.
	 */
	private GregorianCalendar startDate = new GregorianCalendar() ;
	private List<CardHistory> histories = new ArrayList<CardHistory>() ;
	
	public CarteDetailFragment(){
		super() ;
	}
	
	@Override
	protected void afterSetContentView() {
		
		// Without a card nothing is bound, so every view field stays null.
		this.card = (CardInfo) getArguments().getSerializable("GIFTCARD");
		
		if(card != null){
			
			this._cardNumber = (TextView) findViewById(R.id.card_number);
			this._cardValidity = (TextView) findViewById(R.id.card_validity);
			this._cardSolde = (TextView) findViewById(R.id.card_solde);
			this._lv = (ListView) findViewById(R.id.carte_detail_lv);
			this._btnPlus = (Button)findViewById(R.id.carte_detail_plus);
			
			/*on ajoute le listener sur le bouton plus*/
			_btnPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					/*on cache le bouton plus*/
					v.setVisibility(View.GONE);
					/*on charge la suite de l'historique des transactions*/
					if(card != null){
						loadHistoryMore(card.getCardNumber());
					}	
				}
			});
			
			/*on initialise l'adapter*/
			_lvAdapter = new ListBaseAdapter<CardHistoryView, CardHistory>(this.histories) {
				@Override
				public CardHistoryView buildElementView(Context ctx) {
					return new CardHistoryView(ctx);
				}
			};
			
			/*on met dans la listview l'adapter*/
			this._lv.setAdapter(_lvAdapter);
			
			/*on met à jour l'affichage des informations concernant la carte cadeau*/
			_cardNumber.setText(card.getCardNumberEscaped());
			_cardValidity.setText(card.getCardExpiryDate());
			_cardSolde.setText(card.getRealTimeBalanceFormatted() + " " + getString(R.string.label_currency));
			
			/*on charge l'historique des transactions une fois l'affichage effectué*/
			loadHistoryFirst(card.getCardNumber());
			
			/*on affiche l'alerte si la carte est bloquée*/
			if(card.isBlocked()){
				showAlertCardBlocked();
			}
		}
	}
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_carte_detail;
	}

	private void loadHistoryFirst(String numero){
		
		//on initialise la date de fin de validité de la carte
		validity = card.getCardValidity();
		
	    //on prend la date du jour
		Date dateEnd = startDate.getTime();
		
		//on ne charge l'historique que si la date de début est postérieure à la date de validité
		if(startDate.after(validity)){
			//on augmente le nombre de chargements de l'historique
			this.nbCall ++ ;
			
			//on retire 90 jours à la date de fin pour avoir la date de debut
			startDate.add(java.util.Calendar.DAY_OF_MONTH ,-90);
			
			//on recupère la date de debut
			Date dateStart = startDate.getTime();
			
			//appel du Webservices
			Datas.getInstance().loadSOAPCardHistory(getActivity(), numero, dateStart, dateEnd, new DataCallback<List<CardHistory>>() {
				@Override
				public void dataLoaded(final List<CardHistory> data) {
					/*on recupère les données et on met à jour la vue*/
					if(isAdded()){
						if(data != null){
							// Replaces the list object the adapter was built with; later pages are
							// appended to this new list.
							histories = data;
							reloadHistory();
							// The button is only offered once a first page has arrived.
							_btnPlus.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	
	private void loadHistoryMore(String numero){

		if(!loadMore){
			/*on indique qu'il y a en cours un chargement de l'historique*/
			loadMore = true ;
			
			/*on augmente le nombre de chargements de l'historique*/
			nbCall ++ ;
			
			/*on recupère la date de fin*/
			Date dateEnd = startDate.getTime();
			
			//on ne charge que si la date de début est postérieure à la date de validité
			if(startDate.after(validity)){
				
				//on retire 90 jours à la date de fin
				startDate.add(java.util.Calendar.DAY_OF_MONTH ,-90);
				
				//on recupère la date de debut
				Date dateStart = startDate.getTime();
				
				//appel du Webservices
				Datas.getInstance().loadSOAPCardHistory(getActivity(), numero, dateStart, dateEnd, new HistoryCallBack());
			}
		}
	}
	
	/**
	 * On recharge la liste des transaction si la liste n'est pas null
	 */
	private void reloadHistory(){
		if(histories != null){
			_lvAdapter.setDatas(histories);
		}
	}
	
	
	/**
	 * Fonction permettant d'afficher à l'écran l'alerte card blocked
	 */
	public void showAlertCardBlocked(){
		 ScreenUtils.displayAlert(getActivity(), getString(R.string.giftcard_action_activate_your_card_label), getString(R.string.giftcard_action_activate_your_card_comment));
	}
	
	/********************************* CLASS CALLBACK ***********************************/
	
	private class HistoryCallBack implements DataCallback<List<CardHistory>>{
		
		@Override
		public void dataLoaded(final List<CardHistory> data) {
			/*on recupère les données et on met à jour la vue*/
			if(isAdded()){
				// Later pages are appended in arrival order, so older transactions end up after
				// newer ones.
				if(data != null && histories != null && card != null && card.getCardNumber() != null){
					histories.addAll(data);
					reloadHistory();
					
					//si l'utilisateur a dejà fait 7 chargements d'historique OU 
					//si un chargement supplementaire n'est pas demandé
					//OU si la date de validité est atteinte
					//ALORS la fonction s'arrete ICI.
					if(nbCall < 7 && loadMore && startDate.after(validity)){
						
						//on augmente le nombre de chargements
						nbCall ++ ;
						
						//on recule d'un jour la date de fin par rapport à la date de debut precedente
						startDate.add(java.util.Calendar.DAY_OF_MONTH ,-1);
						
						//et on recupere la date de fin
						Date dateEnd = startDate.getTime();
						
						//pour le dernier chargement
						if(nbCall == 7){
							// on ne retire que 5 jours
							startDate.add(Calendar.DAY_OF_MONTH, -5);
						}
						else{
							// sinon on retire 90 jours à la date de fin pour avoir la date de debut
							startDate.add(java.util.Calendar.DAY_OF_MONTH, -90);
						}
						
						//on recupère la date de debut
						Date dateStart = startDate.getTime();
						
						//appel du Webservices
						Datas.getInstance().loadSOAPCardHistory(getActivity(), card.getCardNumber(), dateStart, dateEnd, this);
					}
				}
			}
		}
	}
}

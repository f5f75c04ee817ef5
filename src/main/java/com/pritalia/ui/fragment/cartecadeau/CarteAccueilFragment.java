/*
 * Gift-card home screen with two flows. The first buys a card: the amount (15 to 150) and the
 * spinner quantity (1 to 20) are passed as strings to CarteWebViewFragment. The second tracks
 * owned cards: 16-digit numbers, formatted with dashes while typed, are kept in a set cached under
 * "GIFTCARDS". Each number's CardInfo is fetched asynchronously into the list behind the ListView,
 * and tapping a row opens CarteDetailFragment. The number set and the card list are shared between
 * the loading callback, adding and deleting, and the screen switches between the entry box and the
 * add button as that set fills or empties.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CardView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class CarteAccueilFragment extends URContainerFragment {

	private ListView _lv = null;
	private ListBaseAdapter<CardView, CardInfo> _lvAdapter = null;
	private Spinner _spinner = null;
	private EditText _editMontant = null;
	private EditText _editNumero = null;


	/**
	 * Filled only by loadCarte callbacks, in the order the replies arrive; the adapter gets the
	 * current list through setDatas after each change.
	 */
	private List<CardInfo> cartes = new ArrayList<CardInfo>();
	/**
	 * Digits-only card numbers; null until the first afterSetContentView reads the cache, then
	 * kept so a rebuilt view does not reload them.
	 */
	private Set<String> cardsNumbers = null;
	private LinearLayout _llAddCarte = null;
	private FrameLayout _flBtnAdd = null;
	private ImageView carteBackground;

	@Override
	protected String getAnalyticsActivityName() {
		return "Gift Card";
	}

	@Override
	protected void afterSetContentView() {
		Analytics.getInstance(getContext()).screenView("gift_card", "gift card");
		_lv = (ListView) findViewById(R.id.carte_accueil_lv);

		_spinner = (Spinner) findViewById(R.id.carte_accueil_sp);
		// Quantities 1 through 20.
		_spinner.setAdapter(new NumericAdapter(1, 20));

		_editMontant = (EditText) findViewById(R.id.carte_accueil_montant_edt);
		carteBackground = (ImageView) findViewById(R.id.carte_accueil_background);

		Button offreBtn = (Button) findViewById(R.id.carte_accueil_offre_btn);
		offreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isDigitsOnly rejects signs and decimal points, so "-5" or "20.5" resets the
				// field to 15 with an error toast.
				if (TextUtils.isEmpty(_editMontant.getText()) || !TextUtils.isDigitsOnly(_editMontant.getText())) {
					_editMontant.setText("15");
					Analytics.getInstance(getContext()).error();
					Toast.makeText(getActivity(), R.string.giftcard_make_a_gift_error_amount_incorrect, Toast.LENGTH_SHORT).show();
					return;
				}
				int valeur;
				try {
					valeur = Integer.parseInt(_editMontant.getText().toString());
				} catch (NumberFormatException e) {
					valeur = -1;
				}
				// Accepted amounts run from 15 to 150 inclusive. A digit string too long for int
				// is treated as out of range.
				if (valeur < 15 || valeur > 150) {
					_editMontant.setText("15");
					Analytics.getInstance(getContext()).error();
					Toast.makeText(getActivity(), R.string.giftcard_make_a_gift_error_amount_incorrect, Toast.LENGTH_SHORT).show();
					return;
				}
				// Skipped when the fragment is detached, so no navigation happens then.
				if(getActivity() != null) {
					URContainerFragment f = new CarteWebViewFragment();
					Bundle args = new Bundle();
					// On envoit dans le fragment suivant le montant saisi par l'utilisateur
					args.putString("QUANTITY_KEY", String.valueOf(_spinner.getSelectedItem()));
					args.putString("PRICE_KEY", String.valueOf(valeur));
					f.setArguments(args);
					((ContainerActivity) getActivity()).changeMainFragment(f, true);
				}
			}
		});

		_llAddCarte = (LinearLayout) findViewById(R.id.carte_box_add);
		_flBtnAdd = (FrameLayout) findViewById(R.id.carte_btn_add_fl);
		Button addCarteBtn = (Button) findViewById(R.id.carte_btn_add);
		addCarteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_llAddCarte.setVisibility(View.VISIBLE);
				_flBtnAdd.setVisibility(View.GONE);

			}
		});
		_editNumero = (EditText) findViewById(R.id.carte_accueil_numero_edt);
		_editNumero.addTextChangedListener(new CarteTextWatcher());


		Button addCarteCBBtn = (Button) findViewById(R.id.carte_accueil_add_btn);
		addCarteCBBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dashes are stripped before the digit check, so formatted input such as
				// "1234-5678-" passes.
				if (TextUtils.isEmpty(_editNumero.getText()) || !TextUtils.isDigitsOnly(_editNumero.getText().toString().replaceAll("-", ""))) {
					return;
				}
				String numero = _editNumero.getText().toString().replaceAll("-", "");
				// Any other length, such as 15 digits, is silently ignored.
				if (numero.length() == 16) {
					// A number enters the set only after its info has loaded successfully, so this
					// check covers loaded cards.
					if (!cardsNumbers.contains(numero)) {
						addCarte(numero);
					}
					else {
						Analytics.getInstance(getContext()).error();
						Toast.makeText(getActivity(),
								R.string.giftcard_error_cardnumber_exists_message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		_lvAdapter = new ListBaseAdapter<CardView, CardInfo>(cartes) {
			@Override
			public CardView buildElementView(Context ctx) {
				return new CardView(CarteAccueilFragment.this, ctx);
			}
		};

		_lv.setAdapter(_lvAdapter);


		// First run only: read the cached numbers (empty set if none) and request each card with
		// newCard false, so reloading does not rewrite the cache.
		if (cardsNumbers == null) {
			cardsNumbers = (Set<String>) URCache.getObject("GIFTCARDS");
			if (cardsNumbers == null) {
				cardsNumbers = new HashSet<String>();
			}
			cartes = new ArrayList<CardInfo>();
			for (String carte : cardsNumbers) {
				loadCarte(carte, false);
			}
		}
		// With at least one stored number, the entry box is collapsed behind the add button and
		// the background image is hidden.
		if (cardsNumbers.size() > 0) {
			_llAddCarte.setVisibility(View.GONE);
			_flBtnAdd.setVisibility(View.VISIBLE);
			carteBackground.setVisibility(View.INVISIBLE);
		}

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CardInfo card = (CardInfo) _lv.getItemAtPosition(position);
				if (card != null) {
					URContainerFragment f = new CarteDetailFragment();
					Bundle args = new Bundle();
					args.putSerializable("GIFTCARD", card);
					f.setArguments(args);
					((ContainerActivity) getActivity()).changeMainFragment(f, true);
				}
			}
		});
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_carte;
	}

	private class CarteTextWatcher implements TextWatcher {

		/**
		 * Matches input that is already well formed: up to four digits, whole groups each ending
		 * in a dash, or groups ending in a partial one such as "1234-56". Anything else, such as
		 * "123456", gets reformatted.
		 */
		final Pattern CODE_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
		/**
		 * setText inside afterTextChanged triggers this watcher again; the flag makes that nested
		 * call do nothing.
		 */
		boolean formatting = false;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			int cursorPosition;
			cursorPosition = _editNumero.getSelectionStart();
			if(!formatting){
				formatting = true;
				// Empty text and text that already matches are left as typed.
				if(s.length() > 0 && !CODE_PATTERN.matcher(s).matches()){
					String input = s.toString();
					String numbersOnly = keepNumbersOnly(input);
					String code = formatNumbersAsCode(numbersOnly);
					if (numbersOnly.length() % 4 == 0) {
						code = code + "-";
					}

					// 16 digits plus 3 separators
					if (code.length() > 19) {
						code = code.substring(0, 19);
					}
					_editNumero.setText(code);
					// After rewriting, the cursor goes to the end of the formatted code.
					_editNumero.setSelection(code.length());
				}

				formatting = false;
			}
		}

		private String keepNumbersOnly(CharSequence s) {
			return s.toString().replaceAll("[^0-9]", "");
		}

		/**
		 * Adds a dash after every fourth digit: "12345" becomes "1234-5" and "12345678" becomes
		 * "1234-5678-".
		 */
		private String formatNumbersAsCode(CharSequence s) {
			int groupDigits = 0;
			String tmp = "";
			for(int i = 0; i < s.length(); ++i) {
				tmp += s.charAt(i);
				++groupDigits;
				if (groupDigits == 4) {
					tmp += "-";
					groupDigits = 0;
				}
			}
			return tmp;
		}
	}

	/**
	 * Spinner adapter over a contiguous integer range; position i holds minValue + i, so 1 to 20
	 * gives 20 entries.
	 */
	private class NumericAdapter extends BaseAdapter {

		private int minValue;
		private int maxValue;

		public NumericAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public Integer getItem(int index) {
			return minValue + index;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			TextView v = null;
			// A recycled row is reused as is and only its text is replaced.
			if (view != null) {
				v = (TextView) view;
			} else {
				v = new TextView(parent.getContext());
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				v.setBackgroundColor(Color.WHITE);
			}
			final String item = String.valueOf(getItem(index));
			v.setText(item);
			return v;
		}
	}

	/**
	 * The screen switches to list mode before the lookup finishes; the card appears only if its
	 * info loads.
	 */
	private void addCarte(String numero) {
		ContainerActivity act = (ContainerActivity) getActivity();
		act.hideSoftKeyboard();
		_llAddCarte.setVisibility(View.GONE);
		_flBtnAdd.setVisibility(View.VISIBLE);
		carteBackground.setVisibility(View.INVISIBLE);
		loadCarte(numero, true);
	}

	private void loadCarte(final String numero, final boolean newCard) {
		Datas.getInstance().loadSOAPCardInfo(getActivity(), numero, new DataCallback<CardInfo>() {
			@Override
			public void dataLoaded(CardInfo data) {
				if (!isAdded()) { // On vérifie que l'utilisateur n'a pas quité la page pendant le loading du callback
					return;
				}
				// A failed lookup adds nothing, and its number is neither listed nor stored.
				if (data != null) {
					cartes.add(data);
					cardsNumbers.add(numero);
					_lvAdapter.setDatas(cartes);
					// Only user-added cards rewrite the cache; startup reloads already come from
					// it.
					if (newCard)
						URCache.putObject("GIFTCARDS", cardsNumbers);
				}
			}
		});
	}

	/**
	 * Runs only once the user confirms. It drops the card from both the set and the list, saves
	 * the set, refreshes the rows, and reopens the entry box when no cards remain.
	 */
	public void deleteCard(final CardInfo bean) {
		ScreenUtils.displayConfirm(getActivity(), getString(R.string.giftcard_delete_title), getString(R.string.giftcard_delete_message), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cardsNumbers.remove(bean.getCardNumber());
				cartes.remove(bean);
				URCache.putObject("GIFTCARDS", cardsNumbers);
				_lvAdapter.setDatas(cartes);
				if (cardsNumbers.size() == 0) {
					_llAddCarte.setVisibility(View.VISIBLE);
					_flBtnAdd.setVisibility(View.GONE);
					carteBackground.setVisibility(View.VISIBLE);
				}
			}
		}, null);
	}
}

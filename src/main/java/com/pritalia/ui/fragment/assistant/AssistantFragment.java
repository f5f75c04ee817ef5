/*
 * Discount calculator: the user types a price and picks two percentages on wheels, and the screen
 * shows the final price and the change from the original. The wheel listeners store their picks in
 * _value1 and _value2, and every edit or wheel change calls updateUI, which rereads the text and
 * both fields. The two percentages are chained, so the second applies to what remains after the
 * first. Whole results are shown without decimals and others with two.
 */
package com.pritalia.ui.fragment.assistant;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.component.MagneticListView;
import com.pritalia.ui.fragment.common.URContainerFragment;

public class AssistantFragment extends URContainerFragment {
	private EditText sumEdit;
	private TextView resultText;
	private TextView cutText;
    /**
     * Last percentage reported by the first wheel; stays 0 until the wheel first changes.
     */
    private int _value1 = 0;
    private int _value2 = 0;

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.menu_saleCalculator);
	}

	@Override
	protected void afterSetContentView() {
		sumEdit = (EditText)findViewById(R.id.summ);
		cutText = (TextView)findViewById(R.id.cuttextView);
		resultText = (TextView)findViewById(R.id.resultTextView);
		
		sumEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateUI();
				
			}
		});
		
		MagneticListView mvw = (MagneticListView) findViewById(R.id.valuewheel1);
		mvw.setOnValueChangeListener(new MagneticListView.OnValueChangeListener() {
			
			@Override
			public void OnValueChange(int value) {
				// Each wheel change also resets the textView5 and textView9 labels to the currency
				// label.
				_value1 = value;
				updateUI();

                ((TextView) findViewById(R.id.textView5)).setText(R.string.label_currency);
                ((TextView) findViewById(R.id.textView9)).setText(R.string.label_currency);
			}
		});

		mvw = (MagneticListView) findViewById(R.id.valuewheel2);
		mvw.setOnValueChangeListener(new MagneticListView.OnValueChangeListener() {

			@Override
			public void OnValueChange(int value) {
				_value2 = value;
				updateUI();

                ((TextView) findViewById(R.id.textView5)).setText(R.string.label_currency);
                ((TextView) findViewById(R.id.textView9)).setText(R.string.label_currency);
            }
		});
	}

	private void updateUI() {
		float sumVal = 0.0f;
		String sumTxt = sumEdit.getText().toString();
		// Empty text leaves the price at 0, so both outputs show 0.
		if (sumTxt == null || sumTxt.equals("")) {}
		else {
			try {
				sumVal = Float.parseFloat(sumTxt);
			}
			catch(NumberFormatException fe) {
				Log.e("Error : ", fe.getMessage());
			}
		}
		
		float cutoff = computeCutOff(_value1, _value2);
		float result = computeResultPrice(sumVal, _value1, _value2);
		// This difference is zero or negative: for 100 with 20 and 10, the result is 72 and this
		// shows -28.
		float resRemise = result - sumVal;
		// A value equal to its int truncation is shown as an integer ("72"); otherwise it is shown
		// with two decimals ("71.50").
		if ((int)resRemise == resRemise) {
			cutText.setText(String.format("%d", (int)resRemise));
		}
		else {
			cutText.setText(String.format("%.2f", resRemise));
		}
		if ((int)result == result) {
			resultText.setText(String.format("%d", (int)result));
		}
		else {
			resultText.setText(String.format("%.2f", result));
		}
	}
	
	/**
	 * Chained percentage: the second cut applies to the remaining share, so 20 and 10 give 20 +
	 * 80*10/100 = 28, not 30.
	 */
	private static float computeCutOff(int cut1, int cut2) {
		float result = (float)cut1 + (float)(100-cut1)*(float)cut2/(float)100;
		return result;
	}

	private static float computeResultPrice(float originalPrice, int cut1, int cut2) {
		// The original price minus the combined percentage of it: 100 with 28% combined gives 72.
		return originalPrice - computeCutOff(cut1, cut2)*originalPrice/(float)100;
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_assistant;
	}

}

/*
 * Collects a payment card's holder names, type, number, expiry and security code, then submits
 * them with UpdateCreditCardTask. Two MyTextWatcher instances reformat the number and expiry
 * fields as the user types. The card type comes from a list dialog whose adapter is loaded in
 * onActivityCreated; the chosen card ID is kept in the type field's tag. Saving runs ValidInputs
 * first and starts the task only if every field passes. On success the host activity is notified
 * through OnCreditCardSelectedListener, if it implements it. A scanner activity can fill the
 * number field.
 */
package com.selvato.customer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvato.customer.R;
import com.selvato.customer.adapter.CardTypesAdapter;
import com.selvato.customer.asynctask.UpdateCreditCardTask;
import com.selvato.customer.dialog.DialogSingleList;
import com.selvato.customer.json.JsonCustomer;
import com.selvato.customer.obj.CardType;
import com.selvato.customer.scancodes.DecoderActivity;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class CreditCardFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    private final String symbolDate = "/";
    private final String symbolNumber = " ";
    /**
     * Partial expiry input matching any alternative is left as typed: "1", "12/" and "12/3" pass,
     * "123" does not. Other text is rebuilt by MyTextWatcher from its digits.
     */
    private final String matchDate = "([0-9]{0,2})|([0-9]{2}(/))+|([0-9]{2}(/)[0-9]{0,2})+";
    /**
     * Same idea for the card number, with groups of four digits split by whitespace: "1234 56"
     * passes, "12345" does not and is regrouped.
     */
    private final String matchNumber = "([0-9]{0,4})|([0-9]{4}(\\s))+|([0-9]{4}(\\s)[0-9]{0,4})+";

    private EditText txtFName;
    private EditText txtLName;
    private EditText txtType;
    private EditText txtNumber;
    private EditText txtDate;
    private EditText txtCCV;

    private ImageView btnQRCode;

    private Button btnSave;

    // Interface to be implemented by any Activity that wants to be notified when the card is saved.
    private OnCreditCardSelectedListener listener = null;

    public interface OnCreditCardSelectedListener {
        void onCreditCardComlete();
    }

    /**
     * Only the number watcher is kept in a field; the expiry watcher is referenced solely by
     * txtDate.
     */
    private MyTextWatcher myTextWatcher;
    /**
     * Stays null until initDialogCreditType succeeds; openDialogCardTypes does nothing while it is
     * null.
     */
    private CardTypesAdapter adapterCardType = null;
    /**
     * Host activity captured in onCreateView and used for fonts, toasts, dialogs, JSON loading and
     * starting the scanner.
     */
    private Activity context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View vi = inflater.inflate(R.layout.fragment_credit_card_layout, container, false);

        // Must be set before init, because init passes it to Util.setLayoutFont.
        context = getActivity();
        init(vi);

        return vi;
    }

    private void init(View view) {

        txtFName = (EditText) view.findViewById(R.id.txtCardFName);
        txtLName = (EditText) view.findViewById(R.id.txtCardLName);
        txtType = (EditText) view.findViewById(R.id.txtCardType);
        txtNumber = (EditText) view.findViewById(R.id.txtCardNumber);
        txtDate = (EditText) view.findViewById(R.id.txtCardDate);
        txtCCV = (EditText) view.findViewById(R.id.txtCardCVV);

        // Expiry uses groups of 2 split by "/". A limit of 5 makes the watcher keep the cursor
        // before a sixth, trailing slash.
        txtDate.addTextChangedListener(new MyTextWatcher(txtDate, matchDate, symbolDate, 2, 5));
        // Card number uses groups of 4 split by a space. A length of -1 turns off the cursor
        // adjustment.
        myTextWatcher = new MyTextWatcher(txtNumber, matchNumber, symbolNumber, 4, -1);
        txtNumber.addTextChangedListener(myTextWatcher);

        btnSave = (Button) view.findViewById(R.id.btnCardSave);
        btnQRCode = (ImageView) view.findViewById(R.id.btnSelectCreditQRCode);
        btnQRCode.setVisibility(View.VISIBLE);

        btnSave.setOnClickListener(this);
        txtType.setOnClickListener(this);
        btnQRCode.setOnClickListener(this);

        Util.setLayoutFont(context, false, new Button[]{btnSave});
        Util.setLayoutFont(context, false,
                new EditText[]{txtFName, txtLName, txtType, txtNumber, txtDate, txtCCV});
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Check that the container activity has implemented the callback interface
        if (activity instanceof OnCreditCardSelectedListener) {
            listener = (OnCreditCardSelectedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a save task finishing after detach does not call back into the old activity.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle inState) {
        super.onActivityCreated(inState);

        // Card types load only once the activity exists; until then a tap on the type field finds
        // a null adapter and opens nothing.
        initDialogCreditType();
    }

    @Override
    public void onClick(View v) {

        // One handler serves all three clickable views and dispatches on view identity.
        if (v == btnSave)
            doUpdateCreditCard();
        else if (v == txtType)
            openDialogCardTypes();
        else if (v == btnQRCode)
            openScannerCode();
    }

    @SuppressLint("NewApi")
    private void doUpdateCreditCard() {
        try {

            String fname = txtFName.getText().toString();
            String lname = txtLName.getText().toString();
            String type = txtType.getText().toString();
            String number = txtNumber.getText().toString();
            String cvv = txtCCV.getText().toString();
            String date = txtDate.getText().toString();

            // Formatting is stripped only for validation: "1234 5678" becomes "12345678" and
            // "12/34" becomes "1234".
            number = number.replace(" ", "");
            date = date.replace("/", "");
            if (ValidInputs(fname, lname, type, number, date, cvv)) {
                // The tag holds the card ID set by the type dialog. It is 0 when nothing was
                // chosen, since initDialogCreditType resets it.
                int type_id = Util.parseInt(String.valueOf(txtType.getTag()), 0);
                String date_time = txtDate.getText().toString();
                // Month and year come from the displayed text, not the stripped copy: "12/34"
                // gives "12" and "34".
                String[] arrDate = date_time.split("/");

                // On success a non-empty message is toasted and the listener is notified. On
                // failure a non-empty message is shown as an alert. Empty messages produce no
                // popup in either case.
                UpdateCreditCardTask task = new UpdateCreditCardTask(context, number, type_id, arrDate[0], arrDate[1], cvv) {

                    @Override
                    public void OnResult(Boolean result, String message) {

                        if (result) {
                            if (!message.isEmpty()) {
                                Util.JToast(CreditCardFragment.this.context, message);
                            }

                            if (listener != null) {
                                listener.onCreditCardComlete();
                            }

                        } else {
                            if (!message.isEmpty()) {
                                Util.JAlert(CreditCardFragment.this.context, message);
                            }
                        }
                    }
                };

                // When Util.isApiForAsynTask returns true, the task runs explicitly on the serial
                // executor; otherwise the plain execute() is used.
                if (Util.isApiForAsynTask()) {
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        } catch (Exception ex) {
            // Any exception while reading fields or starting the task is only logged at verbose
            // level, so the user sees no message.
            Log.v(TAG + " SaveCreditCard", ex.toString());
        }
    }

    private void initDialogCreditType() {

        try {

            // Cleared before loading, so if loading fails the type stays empty and ValidInputs
            // rejects it.
            txtType.setText("");
            txtType.setTag(0);

            JsonCustomer jsonCustomer = new JsonCustomer(context);
            // If this call throws, the adapter is never created and the type dialog stays
            // unavailable.
            ArrayList<CardType> arrCard = jsonCustomer.GetListCardTypes();
            adapterCardType = new CardTypesAdapter(context, arrCard);

        } catch (Exception ex) {
            Log.v(TAG + " initDialogCreditType", ex.toString());
        }
    }

    private void openDialogCardTypes() {

        try {
            if (adapterCardType != null) {

                // A new dialog is built on each tap, but it shares the one adapter, so the
                // highlighted index set below persists between openings.
                final DialogSingleList<CardType> dialog = new DialogSingleList<CardType>(context, adapterCardType) {

                    @Override
                    public void onItemSelect(DialogSingleList<CardType> dialogObject, int position) {

                        CardType cardType = adapterCardType.getItem(position);
                        if (cardType != null) {
                            txtType.setText(cardType.getCardType());
                            // The card ID stored here is what doUpdateCreditCard reads back as
                            // type_id.
                            txtType.setTag(cardType.getCardID());
                            adapterCardType.setIndexSelected(position);
                        }

                        // Dismissed on every tap, even when the item at that position is null.
                        dialogObject.dismiss();
                    }
                };
                dialog.show();
            }

        } catch (Exception ex) {
            Log.v(TAG + " openDialogCardTypes", ex.toString());
        }
    }

    private void openScannerCode() {
        final Intent intent = new Intent(context, DecoderActivity.class);
        // Started from the host activity, so the request code is delivered to the activity's
        // onActivityResult.
        context.startActivityForResult(intent, Common.REQUEST_CODE_SCANNER);
    }

    private void updateCardNumber(String qrCode) {
        // setText fires the number watcher. Scanned digits "4111111111111111" therefore become
        // "4111 1111 1111 1111 ", with a trailing space after the last full group.
        txtNumber.setText(qrCode);
    }


    /**
     * Every check runs independently, so all bad fields are marked at once rather than only the
     * first. The method returns false if any check fails.
     */
    private boolean ValidInputs(String fname, String lname, String type, String number, String date, String cvv) {

        boolean valid = true;

        if (fname.isEmpty()) {
            valid = false;
            Util.setInputViewError(txtFName);
        } else
            Util.setInputViewValid(txtFName);

        if (lname.isEmpty()) {
            valid = false;
            Util.setInputViewError(txtLName);
        } else
            Util.setInputViewValid(txtLName);

        if (type.isEmpty()) {
            valid = false;
            Util.setInputViewError(txtType);
        } else
            Util.setInputViewValid(txtType);

        if (number.isEmpty()) {
            valid = false;
            Util.setInputViewError(txtNumber);
        } else {
            // The number must be numeric once spaces are removed.
            if (Util.isNumeric(number))
                Util.setInputViewValid(txtNumber);
            else{
                valid = false;
                Util.setInputViewError(txtNumber);
            }
        }

        if (date.isEmpty()) {
            valid = false;
            Util.setInputViewError(txtDate);
        } else {
            // Fewer than four digits is rejected: "12/3" becomes "123", whose length is 3, and
            // fails.
            if (date.length() < 4) {
                valid = false;
                Util.setInputViewError(txtDate);
            } else
                Util.setInputViewValid(txtDate);
        }

        // Only presence is checked for the security code, not its length or digits.
        if (cvv.isEmpty()) {
            valid = false;
            Util.setInputViewError(txtCCV);
        } else
            Util.setInputViewValid(txtCCV);

        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the result code must match; any other result is ignored.
        if (requestCode == Common.REQUEST_CODE_SCANNER) {

            if (resultCode == Common.RESULT_CODE_SCANNER) {

                Bundle bundle = data.getExtras();

                // The scanned text is read from the "key" extra; an empty value leaves the field
                // unchanged.
                if (bundle != null && bundle.containsKey("key")) {

                    final String qrCode = bundle.getString("key");

                    if (!qrCode.isEmpty()) {

                        updateCardNumber(qrCode);
                    }
                }
            }
        }
    }


    /**
     * When the field holds non-empty text that fails the pattern, the watcher strips it to digits
     * and regroups them with the symbol. It then writes the result back and moves the cursor to
     * the end.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText editText = null;
        private String match;
        private String symbol;
        /**
         * Number of digits after which the symbol is inserted.
         */
        private int numberGrounp;
        /**
         * When positive and the formatted text is longer than this, the cursor is placed one
         * character before the end. Zero or less turns this off.
         */
        private int maxLength;

        public MyTextWatcher(View view, String matchString, String symbolString, int grounp, int length) {

            this.editText = (EditText) view;
            this.match = matchString;
            this.symbol = symbolString;
            this.numberGrounp = grounp;
            this.maxLength = length;
        }

        public void afterTextChanged(Editable s) {

            try {
                // Empty text, and text already matching the pattern, are left alone; this also
                // ends the loop once the text is well formed.
                if (s.length() > 0 && !s.toString().matches(match)) {

                    String input = s.toString();
                    String numbersOnly = keepNumbersOnly(input);
                    String code = formatNumbersAsCode(numbersOnly);

                    // Detached during setText; otherwise setText would re-enter afterTextChanged.
                    editText.removeTextChangedListener(this);

                    editText.setText(code);
                    int subSttring = 0;

                    // Expiry example: typed digits "1234" format to "12/34/", length 6, which is
                    // over 5, so the cursor lands at 5, before the trailing slash. "123" formats
                    // to "12/3", length 4, cursor 4.
                    if (maxLength > 0) {
                        int codeLength = code.length();
                        if (codeLength > maxLength)
                            subSttring = 1;
                    }

                    editText.setSelection(code.length() - subSttring);
                    editText.addTextChangedListener(this);

                }
            } catch (Exception ex) {
                Log.v(TAG + " afterTextChanged", ex.toString());
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Strips all non-digit characters, so we can re-format the code
         */
        private String keepNumbersOnly(CharSequence s) {
            return s.toString().replaceAll("[^0-9]", "");
        }

        /**
         * Groups the digits, appending the symbol after each full group
         */
        private String formatNumbersAsCode(CharSequence s) {

            // Example with a group of 4 and a space symbol: "123456" gives "1234 56". A complete
            // last group also gets the symbol, so "12345678" gives "1234 5678 ".
            int groupDigits = 0;
            String tmp = "";
            try {

                for (int i = 0; i < s.length(); ++i) {
                    tmp += s.charAt(i);

                    ++groupDigits;
                    if (groupDigits == numberGrounp) {
                        tmp += symbol;
                        groupDigits = 0;
                    }
                }
            } catch (Exception ex) {
                Log.v(TAG + " formatNumbersAsCode", ex.toString());
            }
            return tmp;
        }
    }
}

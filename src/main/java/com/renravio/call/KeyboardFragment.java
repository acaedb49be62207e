/*
 * Dial-pad fragment. It formats the typed digits for the selected country, shows remaining minutes
 * and coins and the call rate, and starts a call. Each key is fed into an AsYouTypeFormatter, and
 * the formatter's output is the text shown. Call and delete read the typed text back by feeding a
 * space and trimming it. The country comes from LocalManager and can be changed through
 * SelectingCountryActivity. A change replaces countryInfo, the formatter, the flag button and the
 * rate line, because the formatter is tied to one region and the rate to one prefix.
 */
package com.renravio.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renravio.call.BuyNumbers.LocalManager;
import com.renravio.call.BuyNumbers.SelectingCountryActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.MakeCallHelper;
import com.renravio.call.Views.KeyboardNum;

import io.michaelrocks.libphonenumber.android.AsYouTypeFormatter;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.Map;

public class KeyboardFragment extends Fragment implements View.OnClickListener {
    private String TAG = "KeyboardFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Holds the digits typed so far for the current region. It must be recreated whenever the
     * country changes.
     */
    private AsYouTypeFormatter numberFormat;

    private OnFragmentInteractionListener mListener;
    private TextView minsLeftTxtView, coinsLeftTxtView, rateTxtView, inputNumTxtView;
    private Button countryBtn;
    private ImageButton deleteBtn;
    /**
     * The last formatted text shown. After a delete it is rebuilt from the replayed digits.
     */
    private String inputNumber = "";

    /**
     * The selected country's map. The code reads its "prefix", "img" and "countryCode" keys.
     */
    private Map countryInfo;
    private String countryISOName;

    private KeyboardNum numKeyboard;

    public KeyboardFragment() {
        // Required empty public constructor
    }
    public static KeyboardFragment newInstance(String param1, String param2) {
        KeyboardFragment fragment = new KeyboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        countryISOName = LocalManager.sharedManager().currentCountryCode();
        countryInfo = LocalManager.sharedManager().countryInfoOfCode(countryISOName);
        // The formatter is created for the current region before any view exists, so the key
        // listener always has one to use.
        numberFormat = PhoneNumberUtil.createInstance(getContext()).getAsYouTypeFormatter(countryISOName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root =  inflater.inflate(R.layout.fragment_keyboard, container, false);
        minsLeftTxtView = root.findViewById(R.id.mins_left);
        coinsLeftTxtView = root.findViewById(R.id.coins_left);
        countryBtn = root.findViewById(R.id.country_btn);
        deleteBtn = root.findViewById(R.id.deleteNumButton);

        inputNumTxtView = root.findViewById(R.id.input_num_txtView);
        numKeyboard = root.findViewById(R.id.keyboard_num_container);
        numKeyboard.setNumberBoardListener(numberBoardListener());
        ImageButton callBtn = root.findViewById(R.id.call_button);
        rateTxtView = root.findViewById(R.id.keyboard_rate_txtView);
        callBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        countryBtn.setOnClickListener(this);
        // A default flag is set first and then replaced in updateCountryBtnInfo. Bounds are set
        // because setCompoundDrawables draws a drawable at its own bounds.
        Drawable currentFlag = getResources().getDrawable(R.mipmap.flags_us);
        currentFlag.setBounds(0,0,80,60);
        countryBtn.setCompoundDrawables(currentFlag, null, null, null);
        updateLeftMinInfo();
        updateLeftCoinInfo();
        refreshCallRatingInfo();
        updateCountryBtnInfo();
        return root;
    }
    private void updateLeftMinInfo(){
        //get left mins from database
        AppDatabase.sharedDatabase().leftMinsOfMaskedNumber(PhoneNumbersUtil.currentNumber(), new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object obj) {
                // %d needs the callback to deliver an integer value. The count and the label are
                // split over two lines.
                String leftMinTxt = String.format("%d \n ", obj);
                leftMinTxt += KeyboardFragment.this.getString(R.string.mins_left);
                minsLeftTxtView.setText(leftMinTxt);
            }
        });

    }

    private void updateLeftCoinInfo(){
        AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object obj) {
                String coinsText = String.format("%d \n ", obj);
                coinsText += KeyboardFragment.this.getString(R.string.coins_left);
                coinsLeftTxtView.setText(coinsText);
            }
        });
    }

    private void refreshCallRatingInfo(){

        //get set left call info
        String countryprefix = (String) countryInfo.get("prefix");
        // A rate is only shown when dialing a country other than the one the user's own number
        // belongs to, judged by prefix.
        if(countryprefix != null && !PhoneNumbersUtil.currentNumber().startsWith(countryprefix)){
            //get call fee;
            float callRatePerMin = PhoneNumbersUtil.voicePriceToNumber(countryprefix);
            // The per-minute price is turned into whole coins, rounded up. For example, a rate of
            // 0.013 gives 2.6, which becomes 3 coins per minute.
            final int coinPerMin =  (int)Math.ceil(callRatePerMin*200);
            if(coinPerMin > 0){
                //get left min
                AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
                    @Override
                    public void onResponse(Object obj) {
                        int left_coins = (int)obj;
                        // Integer division drops partial minutes. For example, 100 coins at 3 per
                        // minute shows 33 minutes.
                        int left_mins = left_coins / coinPerMin;
                        String txt = String.format("%d %s, %d %s", coinPerMin, KeyboardFragment.this.getString(R.string.coins_min),
                                left_mins, KeyboardFragment.this.getString(R.string.mins_left));
                        rateTxtView.setText(txt);
                    }
                });

            }else {
                rateTxtView.setText("");
            }
        }else {
            rateTxtView.setText("");
        }

    }

    private void updateCountryBtnInfo(){
        String imgName = (String) countryInfo.get("img");

        try {
            // Any failure to resolve the flag image removes the icon instead of leaving the
            // previous country's flag.
            int imagId = LocalManager.getResourseIdFromMIPMAP(getContext(), imgName, getContext().getPackageName());
            Drawable currentFlag = getResources().getDrawable(imagId);
            currentFlag.setBounds(0,0,80,60);
            countryBtn.setCompoundDrawables(currentFlag, null, null, null);
        }catch (Exception e){
            countryBtn.setCompoundDrawables(null, null, null, null);
        }
        countryBtn.setText( (String) countryInfo.get("prefix"));
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid){
            case R.id.call_button: //call
                startMakeCall();
                break;
            case R.id.country_btn:
                toSelectCountry();
                break;
            case R.id.deleteNumButton:
                doDeleteLastNumber();
                break;
            default:
                break;
        }
    }

    public void startMakeCall(){
        inputNumTxtView.setText("");
        // Feeding a space makes the formatter return the text typed so far, and trimming removes
        // the space again.
        String numberInputed = numberFormat.inputDigit(' ');
        numberInputed = numberInputed.trim(); //remove space
        Log.d(TAG, "start make call num = " + numberInputed);
        if( numberInputed.isEmpty()){
            // The space fed above is cleared, so the next digits are formatted again.
            numberFormat.clear();
            Toast.makeText(getContext(), R.string.phone_number_is_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        String country_prefix = (String) countryInfo.get("prefix");
        // The country prefix is prepended unless the number already starts with it. For example,
        // "4155550100" with prefix "+1" becomes "+14155550100".
        if(!numberInputed.startsWith(country_prefix)){ //add prefix
            numberInputed = country_prefix.concat(numberInputed);
        }
        //clear number
        numberFormat.clear();
        inputNumber = "";
        ContactInsideApp contactInsideApp = new ContactInsideApp();
        contactInsideApp.setContactPhonenumber(numberInputed);
        MakeCallHelper.checkContactThenMakeCall(contactInsideApp, getContext());

    }

    private void doDeleteLastNumber(){

        // The text is read back the same way as in startMakeCall.
        String originNumString = numberFormat.inputDigit(' ');
        originNumString = originNumString.trim(); //remove space
        if( !originNumString.isEmpty()){
             // The formatter cannot remove a digit, so the text minus its last character is
             // replayed into a cleared formatter. For example, "415" becomes "41", and 4 then 1
             // are fed again.
             String currentNum = originNumString.substring(0, originNumString.length()-1);
            Log.d(TAG, "number = " + currentNum + " input = " + inputNumber);
            //clear the original number txt and refill the current number txt
            numberFormat.clear();
             String converted = "";
             for (char c:currentNum.toCharArray()) {
                converted = numberFormat.inputDigit(c);
             }
             inputNumber = converted;
             inputNumTxtView.setText(inputNumber);
             inputNumTxtView.postInvalidate();
        }else {
            // Clearing here also drops the space that was just fed in.
            numberFormat.clear();
        }
    }

    private void toSelectCountry(){
        Intent intent = new Intent();
        intent.setClass(getContext(), SelectingCountryActivity.class);
        intent.putExtra("selectedCountry", countryISOName);
        intent.putExtra("countryType", SelectingCountryActivity.ChooseCountryType.Choose_Type_ALL);
        // Request code 1 is not checked on return. onActivityResult reacts only to result code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("KeyboardFragment","+++++");
        // The returned map replaces countryInfo as a whole. Picking the same country changes
        // nothing.
        if(resultCode == 1){
            Map country = (Map) data.getSerializableExtra("country");
            String countryCode = (String) country.get("countryCode");
            if(countryCode.equals(countryISOName)){
                return;
            }
            countryInfo = country;
            countryISOName = (String) countryInfo.get("countryCode");
            updateCountryBtnInfo();
            //update num formate
            inputNumTxtView.setText("");
            // A new formatter is created because the old one is bound to the previous region. Any
            // digits typed before are discarded along with the cleared text.
            numberFormat =  PhoneNumberUtil.createInstance(getContext()).getAsYouTypeFormatter(countryISOName);
            refreshCallRatingInfo();
        }
    }

    private KeyboardNum.NumberBoardListener numberBoardListener()
    {
        return new KeyboardNum.NumberBoardListener()
        {

            @Override
            public void didClickedNumber(String num) {
                // Only the first character of each key is fed, and the formatter returns the whole
                // reformatted number.
                inputNumber = numberFormat.inputDigit(num.charAt(0));
                inputNumTxtView.setText(inputNumber);
            }
        };
    }
}

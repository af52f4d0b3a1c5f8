package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;

import app.api.AlexaHelper;
import app.api.Analytics;
import app.api.ListenUrls;
import app.api.SerendipityManager;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.font.FontCache;
import okhttp3.FormBody;

public class AccountSetupActivity extends PlayerActivity implements LoadingDialog.LoadingDialogListener {
	public static final int placeholder=0;

	public InitFeed registerFeed=new InitFeed(); /*
											 * This feed is started by hitting Create Account
											 */
	public LoadingDialog loadingDialog; /*
									 * This is the loading dialog which is shown while the create account is processing
									 */
	public String email=null; /* This is the email address passed in from the previous screen */
	public CardView createAccountButton; /* This is the Create Account button */
	public EditText passwordInput; /* This is the password input field */
	public TextView passwordStrengthText; /* This is the text which appears below the password field such as 'None' or 'Weak' */
	public String termsUrl=null; /* The URL to the T&Cs page */
	public Boolean linkAlexa=false; /* Whether we should link the user's Alexa account after Registration, passed from the previous screen */

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_account_setup);

		if(app!=null&&app.frameworkInitialised){
			//Set the background
			findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());

			//Set the title to the config title, on the back button, so we can see it on the back stack
			setTitle(listenApp.getLanguageString("access_account_setup_page"));

			// Send the page view
			Analytics.getInstance().sendPageView("/login/register/");

			//Get the email passed over from the last screen
			email=getIntent().getExtras().getString("email");


			//Store the content description for the back button
			findViewById(IdRes.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));

			//Grab whether we should link their Alexa account
			linkAlexa=getIntent().getBooleanExtra("linkAlexa",false);

			createAccountButton=(CardView)findViewById(IdRes.btnCreateAccount);
			createAccountButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
			((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());


			//Edittext for Name
			EditText name=(EditText)findViewById(IdRes.edtName);
			//Store the content description
			name.setContentDescription(listenApp.getLanguageString("access_account_setup_name_edit"));
			//Check for changes, to see if the form is now valid
			name.addTextChangedListener(formValidityWatcher);

			//Edittext for age
			EditText age=(EditText)findViewById(IdRes.edtAge);
			//Store the content description
			age.setContentDescription(listenApp.getLanguageString("access_account_setup_age_edit"));
			//Check for changes, to see if the form is now valid
			age.addTextChangedListener(formValidityWatcher);

			//Edittext for password
			passwordInput=(EditText)findViewById(IdRes.edtPassword);
			//Store the content description
			passwordInput.setContentDescription(listenApp.getLanguageString("access_account_setup_password_edit"));
			//Check for changes, to see if the form is now valid
			passwordInput.addTextChangedListener(formValidityWatcher);

			//The password field
			if(app.settings.getBoolean("showPassword")){
				//Show the password
				app.settings.set("showPassword",true);
				// Applies the stored show/hide preference without changing or saving it; only
				// onCheckButtonListener saves a toggle.
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordInput.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
				((ImageButton)findViewById(IdRes.btnCheck)).setImageResource(DrawableRes.password_hide);
				((ImageButton)findViewById(IdRes.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
			}else{
				//Hide the password
				app.settings.set("showPassword",false);
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordInput.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
				((ImageButton)findViewById(IdRes.btnCheck)).setImageResource(DrawableRes.password_show);
				((ImageButton)findViewById(IdRes.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
			}
			//Look for changes to the password field so we can see the password strength
			passwordInput.addTextChangedListener(passwordStrengthWatcher);

			//Set the text view which displays the password strength
			passwordStrengthText=(TextView)findViewById(IdRes.txtPasswordStrength);
			passwordStrengthText.setTextColor(getResources().getColor(ColorRes.white_transparent_40pct));


			//genders
			Spinner spiGender=(Spinner)findViewById(IdRes.spiGender);
			List<String> genders=new ArrayList<String>();
			// The empty first entry is the unselected default; isGenderValid rejects it, so the
			// user must pick a real option.
			genders.add("");
			genders.add(listenApp.getLanguageString("create_account_gender_woman"));
			genders.add(listenApp.getLanguageString("create_account_gender_man"));
			//If the config has limited gender options to false, add the Non-binary and custom options
			String limitGenderOptions=listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "limitGenderOptions");
			// A missing config value is treated like "false", so the non-binary and custom options
			// appear unless the config sets anything other than "false".
			if(limitGenderOptions==null||limitGenderOptions.equals("false")){
				genders.add(listenApp.getLanguageString("create_account_gender_non_binary"));
				genders.add(listenApp.getLanguageString("create_account_gender_custom"));
			}
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,LayoutRes.row_spinner_item,genders);
			// Layout for the dropdown rows of the Spinner
			adapter.setDropDownViewResource(LayoutRes.row_spinner_dropdown_item);
			// Data is passed to the spinner through the adapter
			spiGender.setAdapter(adapter);
			spiGender.setOnItemSelectedListener(genderSelectedListener);


			//Set the header text
			((TextView)findViewById(IdRes.txtHeadingTitle)).setText(listenApp.getLanguageString("account_setup_header"));
			//Set the info text
			((TextView)findViewById(IdRes.txtAccountSetupInfo)).setText(listenApp.getLanguageString("account_setup_info").replace("#APP_NAME#",app.config.getValue("text","appName")));
			//Set the default password strength value
			((TextView)findViewById(IdRes.txtPasswordStrength)).setText(listenApp.getLanguageString("account_setup_password_strength_none"));


			//Set the gender custom everything else
			EditText edtGenderCustom=(EditText)findViewById(IdRes.edtGenderCustom);
			//Check for changes, to see if the form is now valid
			edtGenderCustom.addTextChangedListener(formValidityWatcher);
			//Show a warning for numbers and other symbols except dashes
			edtGenderCustom.setFilters(new InputFilter[]{noSpecialCharsFilter});

			//The other texts
			((TextView)findViewById(IdRes.txtName)).setText(listenApp.getLanguageString("create_account_name_label"));
			((TextView)findViewById(IdRes.txtAge)).setText(listenApp.getLanguageString("create_account_age_label"));
			((TextView)findViewById(IdRes.txtGender)).setText(listenApp.getLanguageString("create_account_gender_label"));
			((TextView)findViewById(IdRes.txtGenderCustom)).setText(listenApp.getLanguageString("create_account_gender_custom_label"));
			((TextView)findViewById(IdRes.txtPassword)).setText(listenApp.getLanguageString("create_account_password_label"));

			//T&Cs text
			TextView agree=(TextView)findViewById(IdRes.txtAccountSetupTermsInfo);
			String terms=listenApp.getLanguageString("account_setup_terms_info");
			// If fetching the terms or privacy URL throws, the placeholders stay in the text and
			// the page still loads.
			try{
				termsUrl=listenApp.getTermsUrl();
				terms=terms.replace("#TERMS_URL#",termsUrl);
				terms=terms.replace("#PRIVACY_URL#",listenApp.getPrivacyUrl());
			}catch(Exception e){
			}
			agree.setText(Html.fromHtml(terms));
			agree.setMovementMethod(LinkMovementMethod.getInstance());
			//Replace every URL link with our own span so the link opens in the app
			CharSequence text=agree.getText();
			// This only runs when the set text is Spannable. Otherwise the links keep their
			// default behaviour.
			if(text instanceof Spannable){
				int length=text.length();
				Spannable span=(Spannable)agree.getText();
				URLSpan[] urls=span.getSpans(0,length,URLSpan.class);
				// Html.fromHtml gives plain URLSpans. The text is copied and every span is
				// cleared, then a TermsLinkSpan is put at each original link's start and end, so
				// taps open in-app instead of through the default URL handling.
				SpannableStringBuilder builder=new SpannableStringBuilder(text);
				builder.clearSpans();
				for(URLSpan url:urls){
					builder.setSpan(new TermsLinkSpan(url.getURL()),span.getSpanStart(url),span.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				agree.setText(builder);
			}


			//Submit button
			((TextView)findViewById(IdRes.txtButtonTitle)).setText(listenApp.getLanguageString("create_account_button"));
			findViewById(IdRes.lytButton).setOnClickListener(submitClickListener);
			//Store the content description
			findViewById(IdRes.lytButton).setContentDescription(listenApp.getLanguageString("access_account_setup_create_account_button","access_suffix_button"));
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}


	/* BUTTONS */
	public void onBackButtonListener(View view){
		finish();
	}

	public void onCheckButtonListener(View view){
		Logger.d("onCheckButtonListener()");
		//Show/hide the password
		Logger.d("showPassword: "+app.settings.getBoolean("showPassword"));
		if(app.settings.getBoolean("showPassword")){
			//Hide the password
			app.settings.set("showPassword",false);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInput.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
			((ImageButton)findViewById(IdRes.btnCheck)).setImageResource(DrawableRes.password_show);
			((ImageButton)findViewById(IdRes.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
		}else{
			//Show the password
			app.settings.set("showPassword",true);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordInput.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
			((ImageButton)findViewById(IdRes.btnCheck)).setImageResource(DrawableRes.password_hide);
			((ImageButton)findViewById(IdRes.btnCheck)).setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
		}
		// The toggled preference is saved so the next form opens in the same show or hide state.
		app.settings.save();
	}

	public void onWhyAgeButtonListener(View view){
		Logger.d("onWhyAgeButtonListener()");
		//Show or hide the information depending on the current visibility
		TextView why=((TextView)findViewById(IdRes.txtAccountSetupAgeWhyInfo));
		if(why.getVisibility()==View.VISIBLE){
			why.setText(listenApp.getLanguageString("account_setup_age_why_ask_info"));
			why.setVisibility(View.GONE);
		}else{
			why.setVisibility(View.VISIBLE);
		}
	}

	public void onWhyAskButtonListener(View view){
		Logger.d("onWhyAskButtonListener()");
		//Show or hide the information depending on the current visibility
		TextView why=((TextView)findViewById(IdRes.txtAccountSetupGenderWhyInfo));
		why.setText(listenApp.getLanguageString("account_setup_gender_why_ask_info"));
		if(why.getVisibility()==View.VISIBLE){
			why.setVisibility(View.GONE);
		}else{
			why.setVisibility(View.VISIBLE);
		}
	}


	//Link span class allows us to handle link clicks so we can open them in the app
	public class TermsLinkSpan extends ClickableSpan{
		public String url;

		public TermsLinkSpan(String url){
			this.url=url;
		}

		@Override
		public void onClick(View widget){
			// Open a terms or privacy page in the app
			Intent webIntent=new Intent(activity,BrowserActivity.class);
			webIntent.putExtra("url",url);
			webIntent.putExtra("showControls",false);
			// The title is chosen by comparing against termsUrl, so every other link, including
			// the privacy link, gets the privacy title.
			if(url.equals(termsUrl)){
				webIntent.putExtra("title",listenApp.getLanguageString("settings_account_terms"));
			}else{
				webIntent.putExtra("title",listenApp.getLanguageString("settings_account_privacy"));
			}
			webIntent.putExtra("appTint",true);
			startActivity(webIntent);
		}
	}

	public AdapterView.OnItemSelectedListener genderSelectedListener=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> adapterView,View view,int i,long l){
			String selectedGender=adapterView.getSelectedItem().toString();
			// The custom text field is shown only when the selected label equals the localised
			// custom string, so matching depends on that language string staying the same.
			if(selectedGender!=null&&selectedGender.equals(listenApp.getLanguageString("create_account_gender_custom"))){
				//Show the custom field
				findViewById(IdRes.lytGenderCustomContainer).setVisibility(View.VISIBLE);
			}else{
				//Hide the custom field
				findViewById(IdRes.lytGenderCustomContainer).setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView){

		}
	};


	/* FORM VALIDITY */
	public final boolean isFormValid(){
		//Returns true if all required fields are present and valid
		if(isNameValid()){
			boolean ageValid;
			try{
				// Age must parse as a whole number from 16 to 120 inclusive; empty or non-numeric
				// text throws and counts as invalid, so the same limits as the submit checks apply
				// here.
				int age=Integer.parseInt(((EditText)findViewById(IdRes.edtAge)).getText().toString());
				ageValid=age>=16&&age<=120;
			}catch(Exception e){
				ageValid=false;
			}
			//Also the terms (and conditions and privacy policy) must be checked
			if(ageValid&&isGenderValid()&&isPasswordValid()&&((CheckBox)findViewById(IdRes.chkAgree)).isChecked()){
				return true;
			}
		}
		return false;
	}

	public final boolean isNameValid(){
		return ((EditText)findViewById(IdRes.edtName)).getText().toString().length()>0;
	}

	public final boolean isGenderValid(){
		//Returns true if the user has selected a gender from the spinner and not left it the default value
		// Get the selected item text
		String selectedItem=((Spinner)findViewById(IdRes.spiGender)).getSelectedItem().toString();
		// Check if selected spinner item is valid.
		if(selectedItem!=null&&!selectedItem.equals("")){
			// Choosing the custom option is valid only once the custom text field holds at least
			// one character.
			if(selectedItem.equals(listenApp.getLanguageString("create_account_gender_custom"))){
				String customValue=((EditText)findViewById(IdRes.edtGenderCustom)).getText().toString();
				if(customValue!=null&&customValue.length()>0){
					return true;
				}
			}else{
				return true;
			}
		}
		return false;
	}

	public final boolean isPasswordValid(){
		String password=((EditText)findViewById(IdRes.edtPassword)).getText().toString();
		//Returns true only if the password is valid eg. has all the various requirements (length, complexity etc)
		return password.length()>=6&&passwordStrength(password)>20;
	}


	/* PASSWORD STRENGTH */
	public final int passwordStrength(String password){
		//Return the password strength score
		int strength=0;
		int numbers=0;
		int lowercase=0;
		int uppercase=0;
		int symbols=0;
		for(int i=0;i<password.length();i++){
			if(Character.isDigit(password.charAt(i))){
				numbers++;
			}else if(Character.isLowerCase(password.charAt(i))){
				lowercase++;
			}else if(Character.isUpperCase(password.charAt(i))){
				uppercase++;
			}else{
				// Every defined character that is not a digit or a lower or upper case letter
				// counts as a symbol, including spaces and punctuation.
				if(Character.isDefined(password.charAt(i))){
					symbols++;
				}
			}
		}
		if(password.length()>=6){
			// 10 for 6 or 7 chars
			if(password.length()<=7){
				strength=10;
			}
			// 25 for 8 or more chars
			else{
				strength=25;
			}
			// +10 for containing at least one lowercase letter
			if(lowercase>0){
				strength+=10;
			}
			// +10 for containing at least one uppercase letter
			if(uppercase>0){
				strength+=10;
			}
			// +10 for 1 number and +25 for more
			if(numbers==1){
				strength+=10;
			}else if(numbers>1){
				strength+=25;
			}
			// +10 for 1 symbol and +25 for more
			if(symbols==1){
				strength+=10;
			}else if(symbols>1){
				strength+=25;
			}
			// +2 for at least one number and a lower or uppercase letter
			if(numbers>0&&(lowercase>0||uppercase>0)){
				strength+=2;
				// +3 for at least one number, a lowercase and uppercase letter
				if(lowercase>0&&uppercase>0){
					strength+=3;
					// +5 for all of the above and a symbol
					if(symbols>0){
						strength+=5;
					}
				}
			}
		}
		return strength;
	}

	//The password text has changed so re-check the strength
	public TextWatcher passwordStrengthWatcher=new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence str,int start,int before,int count){
			if(passwordStrengthText!=null){
				// Below 6 characters the label shows none, which matches passwordStrength
				// returning 0 for short input.
				if(str.length()<6){
					passwordStrengthText.setText(listenApp.getLanguageString("account_setup_password_strength_none"));
				}else{
					//Get the strength score
					int strength=passwordStrength(str.toString());
					// The score bands are 25 or less for poor, 26 to 50 for ok, 51 to 75 for good,
					// and above 75 for best. An 8-character all-lowercase password (25+10 = 35)
					// shows as ok.
					if(strength<=25){
						passwordStrengthText.setText(listenApp.getLanguageString("account_setup_password_strength_poor"));
					}else if(strength<=50){
						passwordStrengthText.setText(listenApp.getLanguageString("account_setup_password_strength_ok"));
					}else if(strength<=75){
						passwordStrengthText.setText(listenApp.getLanguageString("account_setup_password_strength_good"));
					}else{
						passwordStrengthText.setText(listenApp.getLanguageString("account_setup_password_strength_best"));
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence str,int start,int before,int count){
		}

		@Override
		public void afterTextChanged(Editable ed){
		}
	};

	//The tickbox was ticked/unticked
	public void onCheckboxClicked(View view){
		// The checkbox does not fire a TextWatcher, so validity is re-checked here to enable or
		// disable the button.
		if(isFormValid()){
			createAccountButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
			((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppColor());
			createAccountButton.setEnabled(true);
		}else{
			createAccountButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
			((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
			createAccountButton.setEnabled(false);
		}
	}


	//The form contents have changed so re-check the validity of the form
	public TextWatcher formValidityWatcher=new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence str,int start,int before,int count){
			// Text watchers are attached before onCreate finishes. This null check skips
			// validation if a watcher fires before the button exists.
			if(createAccountButton!=null){
				if(isFormValid()){
					createAccountButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
					((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppColor());
					createAccountButton.setEnabled(true);
				}else{
					createAccountButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
					((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
					createAccountButton.setEnabled(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence str,int start,int before,int count){
		}

		@Override
		public void afterTextChanged(Editable ed){
		}
	};

	//Warn users who enter numbers or other symbols for their gender, except dashes
	public InputFilter noSpecialCharsFilter=new InputFilter(){
		@Override
		public CharSequence filter(CharSequence src,int start,int end,Spanned dst,int dstart,int dend){
			boolean showError=false;
			String value=src.toString();
			// Only the inserted chunk (src) is checked, not the whole field, so the warning
			// reflects the latest edit.
			for(int i=0;i<value.length();i++){
				if(!(Character.isLetter(value.charAt(i))||
						(value.charAt(i)=='-'))){
					showError=true;
					break;
				}
			}


			if(showError){
				//Show the error
				((TextView)findViewById(IdRes.txtGenderCustomNoSpecialChars)).setVisibility(View.VISIBLE);
			}else{
				//Hide the error
				((TextView)findViewById(IdRes.txtGenderCustomNoSpecialChars)).setVisibility(View.GONE);
			}
			//Dont filter the input because then they will get no feedback
			return null;
		}
	};


	/* CREATE ACCOUNT SUBMISSION */
	public View.OnClickListener submitClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View view){
			//First check all required fields and validate
			if(isNameValid()){
				String pwd=((EditText)findViewById(IdRes.edtPassword)).getText().toString();
				if(isPasswordValid()){
					try{
						int age=Integer.parseInt(((EditText)findViewById(IdRes.edtAge)).getText().toString());
						// These limits match the 16 to 120 age range used by isFormValid.
						if(age<16){
							//Too young
							Toast.makeText(activity,listenApp.getLanguageString("account_setup_age_warning2"),Toast.LENGTH_SHORT).show();
						}else if(age>120){
							//Too old
							Toast.makeText(activity,listenApp.getLanguageString("account_setup_age_warning3"),Toast.LENGTH_SHORT).show();
						}else if(isGenderValid()){
							if(((CheckBox)findViewById(IdRes.chkAgree)).isChecked()){
								createAccount();
							}else{
								//Terms are not accepted
								Toast.makeText(activity,listenApp.getLanguageString("account_setup_terms_warning"),Toast.LENGTH_SHORT).show();
							}
						}else{
							//Gender is not valid
							Toast.makeText(activity,listenApp.getLanguageString("account_setup_gender_warning"),Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						//Age is not valid
						Toast.makeText(activity,listenApp.getLanguageString("account_setup_age_warning1"),Toast.LENGTH_SHORT).show();
					}
				}else if(pwd.length()<6){
					Toast.makeText(activity,listenApp.getLanguageString("account_setup_create_password_minimum"),Toast.LENGTH_SHORT).show();
				}else{
					//Password is not valid (complexity)
					Toast.makeText(activity,listenApp.getLanguageString("account_setup_password_warning"),Toast.LENGTH_SHORT).show();
				}
			}else{
				//Name is not valid
				Toast.makeText(activity,listenApp.getLanguageString("account_setup_name_warning"),Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void createAccount(){
		//Create and show the loading dialog to let them know we are working on it
		loadingDialog=new LoadingDialog();
		// The loading dialog stays up until registration fails or the user cancels it.
		loadingDialog.show(getSupportFragmentManager(),"LoadingDialog");

		FormBody.Builder params=new FormBody.Builder().add("fullname",((EditText)findViewById(IdRes.edtName)).getText().toString()).add("email",email);
		String gender=((Spinner)findViewById(IdRes.spiGender)).getSelectedItem().toString();
		// When custom is chosen, the typed value is sent in place of the label. A blank entry
		// falls back to the custom label, so the gender field is never empty here.
		if(gender!=null&&gender.equals(listenApp.getLanguageString("create_account_gender_custom"))){
			//They have selected the custom gender so send the custom value
			gender=((EditText)findViewById(IdRes.edtGenderCustom)).getText().toString();
			//If they have left it blank then send the default 'Custom' value
			if(gender.isEmpty()){
				gender=listenApp.getLanguageString("create_account_gender_custom");
			}
		}
		params.add("gender",gender);
		params.add("age",((EditText)findViewById(IdRes.edtAge)).getText().toString()).add("password",((EditText)findViewById(IdRes.edtPassword)).getText().toString()).add("appid",ListenUrls.getAppId());
		FormBody requestBody=params.build();

		//Register for account creation
		String url=ListenUrls.getRegisterUrl();
		// The feed is stopped before being reconfigured so a previous request cannot deliver into
		// this one. This activity observes it, and update() handles the result.
		registerFeed.stopFeed();
		registerFeed.addObserver(activity);
		// The register request and the later init request are configured the same way, with the
		// same interval and error limit.
		registerFeed.setUpdateInterval(-1);
		registerFeed.setMaxLoadErrors(0);
		registerFeed.setUrl(url);
		registerFeed.setPostData(requestBody);
		registerFeed.startFeed();
	}




	/* FEED OBSERVER */

	@Override
	public void update(Observable observable,Object data){
		super.update(observable,data);

		// Two feeds report here in sequence. The register result first, which on success starts
		// the init feed, and then the init result, which loads the hidden webview.
		if(observable==registerFeed){
			//If the registration result
			Logger.d("REG observable == registerFeed");
			// Observers are removed at once so a single registration result is handled only once.
			registerFeed.stopFeed();
			registerFeed.deleteObservers();

			if(registerFeed.error){
				//There was a registration error
				activity.runOnUiThread(new Runnable(){
					public void run(){
						//Register error
						Toast.makeText(activity,registerFeed.toastMessage,Toast.LENGTH_LONG).show();
						//Dismiss the loading dialog
						loadingDialog.dismiss();
					}
				});
			}else{
				//Registration success
				//Store the new user id in the settings file
				app.settings.set("userIdv9",registerFeed.getUserId());
				app.settings.save();

				// Set the user ID for Firebase Analytics
				Analytics.getInstance().setFirebaseAnalyticsUserId(app.settings.getString("userIdv9"));

				//Send analytics
				SerendipityManager.getInstance().sendAnalytics();

				//Alert revenuecat we are now authenticated
				RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"),listenApp.initFeed.getBrandCode());

				//Call init again to get logged in userid version
				String url=ListenUrls.getInitUrl(app.currentLocation,registerFeed.getUserId());
				Logger.d("REG startInitFeed()");
				listenApp.initFeed.stopFeed();
				listenApp.initFeed.addObserver(activity);
				listenApp.initFeed.setUpdateInterval(-1);
				listenApp.initFeed.setMaxLoadErrors(0);
				listenApp.initFeed.setUrl(url);
				listenApp.initFeed.startFeed();

				//Download the subscriptions and bookmarks
				SubscriptionsManager.getInstance().startSubscriptionsFeed();
				BookmarkManager.getInstance().startSubscriptionsFeed();

				//download the listening cache
				ListeningManager.getInstance().startSubscriptionsFeed();
			}
		}else if(observable==listenApp.initFeed){
			//If the feed returned from Init
			Logger.d("REG observable == listenApp.initFeed");
			Analytics.getInstance().sendEvent("login","registered",null,0L);
			// Only this activity is detached from the shared init feed, so other observers still
			// receive its updates.
			listenApp.initFeed.deleteObserver(this);

			//Load the hidden webview
			loadHiddenWebView2();
		}
	}

	@Override
	public void onHiddenWebViewLoaded(){
		Logger.d("AUTH onHiddenWebViewLoaded()");
		//Check if we should show the event flow and take them to the screen
		Intent mainIntent;
		// The next screen is either the event flow or the app's main activity, chosen by the
		// showEventFlow extra, and REORDER_TO_FRONT brings an existing instance forward.
		if(getIntent().getBooleanExtra("showEventFlow",false)){
			mainIntent=new Intent(activity,VideoEventActivity.class);
		}else{
			mainIntent=new Intent(activity,listenApp.getMainActivityClass());
		}
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(mainIntent);

		//Check if we should link their Alexa account
		if(linkAlexa){
			// The Alexa linking intent is started after the main screen so it opens on top of it.
			startActivity(AlexaHelper.getInstance().getAlexaAppToAppIntent(this));
		}

		// Any failure while refreshing the station is ignored, so navigation has already happened
		// whatever the outcome.
		try{
			//Retrieve the hq/lq preference
			boolean hq=StationManager.getInstance().isHq();
			Logger.d("HQ/LQ: HQ: "+hq);
			if(listenApp.currentStation!=null){
				//Update the current station object so that the new HQ/LQ URLs will be used
				StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStationByName(listenApp.currentStation.getRootAttribute("name")));
				// A stream that is playing is stopped, re-initialised and restarted; if nothing is
				// playing it is only initialised.
				if(listenApp.isPlaying()){
					//Stop the current stream
					stopStreaming();
					//Initialise the stream
					listenApp.initStream(listenApp.currentStation.getRootAttribute("name"),listenApp.currentStation.getDescription(),listenApp.currentStation.getHqUrl(),listenApp.currentStation.getLqUrl(),hq,true);
					//Resume the stream
					startStreaming();
				}else{
					//Just initialise the stream
					listenApp.initStream(listenApp.currentStation.getRootAttribute("name"),listenApp.currentStation.getDescription(),listenApp.currentStation.getHqUrl(),listenApp.currentStation.getLqUrl(),hq,true);
				}
			}
		}catch(Exception e){
		}
	}





	/* KEY DOWN */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back closes this screen directly instead of using the superclass handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onCancel(DialogFragment dialog){
		//If they cancel the loading dialog, stop the init feed
		listenApp.initFeed.stopFeed();
		loadingDialog.dismiss();
	}

	@Override
	public void tintProgressBars(){
		Logger.d("tint()");
	}
}

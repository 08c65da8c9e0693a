/*
 * Runs a label editing screen: the user types text, sets a font size, bold and italic, and adds a
 * hand drawing, all rendered by one HandDrawView, and the label can then be printed, fed or saved
 * to history through hooks of BaseActivity. Menu items and buttons start other activities with
 * request codes 1, 4, 8, 16, and 2 or 128 after a Bluetooth check, and onActivityResult routes
 * each result back. The fields text and fontSize carry the label content between callbacks.
 * resetFontSizePending and restoreProgressPending are set by result handlers and consumed in
 * onResume. The hand bitmap passes to and from the drawing screen through the static
 * AppUtil.handBitmap.
 */
package co.jp.dradania.vp.mepb10;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.printer.protocol.LabelSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TextInputActivity extends BaseActivity   
{
	/**
	 * Label text kept beside the EditText; the send intent, the clear icon, phrase insertion,
	 * history loading and state restore assign it, and insertText expects it to match the input so
	 * the cursor position is in range.
	 */
	String text = "";
    /**
     * Font size handed to HandDrawView, PrintStyle and history; onCreate starts it at the full dot
     * count of the current tape width, and history or saved state can replace it.
     */
    int fontSize;
	
	/**
	 * Tape width index read just before the settings screen opens, so refreshDrawView can tell
	 * whether the width changed there.
	 */
	private int tapeWidthIndex = 0;
	/**
	 * Set by refreshDrawView when the tape width changed, cleared by result code 1, and consumed
	 * by restoreFontSize, which then jumps the font size to the new maximum.
	 */
	private boolean resetFontSizePending = false;
	/**
	 * Set by loadHistoryItem so the next restoreFontSize puts the history font size on the SeekBar
	 * instead of keeping its current progress.
	 */
	private boolean restoreProgressPending = false;
	/**
	 * Clear icon bounds are fixed once in setupTextInput; updateClearIcon shows it and
	 * handleInputTouch uses its intrinsic size for the hit area.
	 */
	private Drawable clearIcon = null;
	private View previewView = null;
	/**
	 * True between a consumed back key down and its matching up.
	 */
	private boolean backKeyDown = false;
	int touchedViewId = 0;
	
	GestureDetector gestureDetector; 
	
	/**
	 * Shared by the GestureDetector that onCreate builds only when Bluetooth is available.
	 */
	private final GestureDetector.SimpleOnGestureListener gestureListener = new TextInputGestureListener(this);
	
	
    // Set up views
    //
    private void setupViews() 
    {
    	// Each setup step looks up views from R.layout.textinput, so setupViews must run after
    	// setContentView.
    	setupTextInput();
        setupFontSizeBar();
        setupButtons();
        setupCheckBoxes();
    }

    // Setups for text input
	private void setupTextInput() {
        EditText ed_input = (EditText) findViewById(R.id.editText_input);
        
        // Bounds are required because setCompoundDrawables, used by updateClearIcon, draws a
        // drawable at its bounds and does not size it.
        clearIcon = getResources().getDrawable(R.drawable.ic_presence_offline);

        // Set icon according to icon size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Add input text watcher.
        ed_input.addTextChangedListener(new InputTextWatcher(this, ed_input));
        // Add touch event listener.
        ed_input.setOnTouchListener(new InputTouchListener(this));
    }	
    
	// Setups for font size SeekBar
	private void setupFontSizeBar() {
        SeekBar sb_fontsize = (SeekBar) findViewById(R.id.seekBar_fontsize);
        // Get pixel of current tape width.
        int base = getResources().getIntArray(R.array.list_tapewidth_dot_values)[settings.getTapeWidth()];
        
        // Set the font size.
        // Adjust the max font size with "-30".
        base = base - 30;
        sb_fontsize.setMax(base);
        sb_fontsize.setProgress(base);
        sb_fontsize.setOnSeekBarChangeListener(new FontSizeSeekListener(this));    
	}
	
	// Setups for buttons
	private void setupButtons() {
        ((Button)findViewById(R.id.button_handdraw)).setOnTouchListener(new HandDrawTouchListener(this));
        ((Button)findViewById(R.id.button_phrase)).setOnTouchListener(new PhraseTouchListener(this));
        ((Button)findViewById(R.id.button_history)).setOnTouchListener(new HistoryTouchListener(this));
        ((Button)findViewById(R.id.button_print)).setOnTouchListener(new TextInputTouchListener(this));
	}
	
	// Setups for check boxes
	private void setupCheckBoxes() {
        CheckBox cb_bold = (CheckBox) findViewById(R.id.checkBox_bold);
        HandDrawView hd_view = (HandDrawView) findViewById(R.id.view_canvas);
        cb_bold.setOnCheckedChangeListener(new BoldCheckListener(this, hd_view));

        CheckBox cb_italic = (CheckBox) findViewById(R.id.checkBox_italic);
        cb_italic.setOnCheckedChangeListener(new ItalicCheckListener(this, hd_view));        
    }	

    
	// Callback for Timestamp menu selection
	private void openTimestampList() {
        Intent intent = new Intent(getApplicationContext(), PhraseTimeStampListActivity.class);
        startActivityForResult(intent, 8);
	}

    // Callback for Print menu selection
    final void clickMenuPrint()
    {
    	logDebug("clickMenuPrint:" + isIdle());
        // Printing needs an idle state and Bluetooth on; when checkBluetoothEnabled returns false,
        // request code 2 in onActivityResult can still lead to onPrintClick.
        if (isIdle() && checkBluetoothEnabled(2)) 
        {
            HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
            // A canvas with no drawn width leaves nothing to print, so the request is dropped
            // without disabling anything.
            if (hd_view.getDrawWidth() > 0) 
            {
                EditText ed_input = (EditText) findViewById(R.id.editText_input);
                // Input and Print stay disabled until onDialogDismissed or onPrintFinished enables
                // them again.
                ed_input.setEnabled(false);
                
                Button bt_print = (Button)findViewById(R.id.button_print);
                bt_print.setEnabled(false);
                
                onPrintClick();
            }
        }
    }

    
    // Callback for Setting menu selection
    private void openSettings() 
    {
        // Stored before the settings screen opens; request code 4 later runs refreshDrawView,
        // which compares against it.
        tapeWidthIndex = settings.getTapeWidth();
        Intent intent = new Intent(getApplicationContext(), SettingPrefActivity.class);
        startActivityForResult(intent, 4);
    }

    
	// Callback for Tape Feed menu selection
    private void feedTape()
	{
		if (checkBluetoothEnabled(128)) 
		{
	    	// Without Bluetooth on, the same doPreConnect(1) runs from request code 128 once the
	    	// user enables it.
	    	doPreConnect(1);
		}
	}

    
	// Displays "Version Info" dialog box.
	private void showVersionDialog() {
      	LayoutInflater inf = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	final View titleLayout = inf.inflate(R.layout.dialog_version, (ViewGroup) findViewById(R.id.LinearLayout_Version_all));
        TextView version = (TextView) titleLayout.findViewById(R.id.text_title);
        version.setText(" " + getString(R.string.text_version_title));
        version.setTextSize(24);
        TextView ver = (TextView) titleLayout.findViewById(R.id.text_version);
        ver.setText(getString(R.string.text_ver, AppUtil.getAppVersion(this)));
        ver.setTextSize(21);
        TextView cr = (TextView) titleLayout.findViewById(R.id.text_copyright);
        cr.setText(getString(R.string.text_copyright));
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(titleLayout);
		alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new NoOpDialogListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
	    alertDialog.show();
		// Called after show(), so touching outside the dialog does not close it; only the OK
		// button does.
		alertDialog.setCanceledOnTouchOutside(false);
  }    
    
    final void showHistory()
    {
    	logDebug("showHistory:" + isIdle());
        if (isIdle()) 
        {
            Intent intent = new Intent(getApplicationContext(), HistoryListActivity.class);
            // The chosen history entry comes back under request code 16 and is applied by
            // loadHistoryItem.
            startActivityForResult(intent, 16);
        }
    }
    
	final void showPhrase()
	{
    	logDebug("showPhrase:" + isIdle());
        if (isIdle()) 
        {
            Intent intent = new Intent(getApplicationContext(), PhraseTabActivity.class);
            // Shares request code 8 with the timestamp list, because both return a "Phrase" extra
            // that handlePhraseResult inserts.
            startActivityForResult(intent, 8);
        }
	}

    final void showHandDraw()
    {
    	logDebug("showHandDraw:" + isIdle());
        if (isIdle()) 
        {
	        HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
	        CheckBox cb_handDraw_bold = (CheckBox) findViewById(R.id.checkBox_bold);
	        CheckBox cb_handDraw_italic = (CheckBox) findViewById(R.id.checkBox_italic);
	        Bitmap background = hd_view.getHandBitmap();
	        
	        // The hand bitmap travels through the static AppUtil.handBitmap as a mutable copy.
	        // loadHandDrawResult reads it back, and onPause clears it when the activity finishes.
	        if (background != null) {
                // Below HONEYCOMB_MR2 the copy uses ARGB_4444, at half the memory per pixel of
                // ARGB_8888; loadHistoryItem decodes with the same split.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                    AppUtil.handBitmap = background.copy(Bitmap.Config.ARGB_4444, true);
                }
                else {
                    AppUtil.handBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
                }
		    }
	        
	        // Carries the current text, style, tape appearance and hand width to the drawing
	        // screen, so it can draw over the same label the canvas shows.
	        PrintStyle style = new PrintStyle();
	        style.setText(this.text);
	        style.setFontSize(this.fontSize);
	        style.setTapeColor(getTapeColor());
	        style.setTapeMargin(getTapeMargin());
	        style.setLimitLines(getTapeLimitLine());
	        style.setBold(cb_handDraw_bold.isChecked());
	        style.setItalic(cb_handDraw_italic.isChecked());
            style.setHandWidth(hd_view.getDrawHandWidth());
	        style.setCenter(settings.isDrawCenter());
	        
	    	Intent intent = new Intent(getApplicationContext(), HandDrawActivity.class);
	        // CLEAR_TOP removes any activities stacked above an existing HandDrawActivity
	        // instance, so only one is returned to.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("ScreenSettingItem", style);
	        
	        // The result returns under request code 1; loadHandDrawResult takes the edited bitmap
	        // from AppUtil.handBitmap.
	        startActivityForResult(intent, 1);
        }
	}
    	
	
	// Inits HandDraw View.
	private void initHandDrawView() 
	{
	    HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
	    // PEN_MODE_NOHAND puts this canvas in a display mode; drawing by hand happens in
	    // HandDrawActivity.
	    hd_view.setPenMode(HandDrawView.PEN_MODE_NOHAND);
	    // The 128-pixel height must match h in buildPrintParams.
	    hd_view.setViewSize(2400, 128);		
	    hd_view.setBkColor(getTapeColor());
        hd_view.setTapeWidthOffset(getTapeMargin());
	    hd_view.setDrawCenter(settings.isDrawCenter());
	    // Passes the handler that initHandler creates, so messages from the view reach
	    // TextInputHandler.
	    hd_view.setHandler(handler);
	}
	
	// Gets text string from Intent
    private void handleSendIntent() 
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only ACTION_SEND with non-empty EXTRA_TEXT fills the input; a launch without it keeps
        // the empty text.
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) 
            {
            	CharSequence str = extras.getCharSequence(Intent.EXTRA_TEXT);
            	if (!TextUtils.isEmpty(str)) 
            	{
            	    EditText ed_input = (EditText)findViewById(R.id.editText_input);
            	    ed_input.setText(str);
            	    this.text = str.toString();
            	    ed_input.setSelection(this.text.length());
            	    
            	    Button bt_print = (Button)findViewById(R.id.button_print);
            	    // Printing is enabled at once because the shared text already gives the label
            	    // content.
            	    bt_print.setEnabled(true);
            	}
            }
        }
    }
	
	
    // Updates values user saved
    // to each UI component.
    private void updateDisplayValues() 
    {
    	// Updates HandDraw View
        HandDrawView hd_view = (HandDrawView) findViewById(R.id.view_canvas);
        // Runs on every onResume, so settings changed in any sub-activity reach the canvas before
        // it is shown.
        hd_view.setBkColor(getTapeColor());
        hd_view.setTapeWidthOffset(getTapeMargin());
        hd_view.setLimitLines(getTapeLimitLine());

        // Adjusts font size.
        restoreFontSize();
        hd_view.setText(this.text, this.fontSize);
        
    	// Updates TextView
        TextView tv = (TextView) findViewById(R.id.textView_fontsize_value);
        tv.setText(Integer.toString(this.fontSize));
        
        tv = (TextView) findViewById(R.id.textView_tapewidth_value);
        if (tv != null) {
            // The tape width, density and offset labels are checked for null because they are
            // absent from some layouts.
            tv.setText(getTapeWidth());
        }
        
        tv = (TextView) findViewById(R.id.textView_printdensity_value);
        if (tv != null) {
            tv.setText(getPrintDensity());
        }
         
        tv = (TextView) findViewById(R.id.textView_offsetprint_value);
        if (tv != null) {
            tv.setText(getOffsetPrintText());
        }
    }

    // Updates print length view
    final void updatePrintLength() 
    {
        TextView tv = (TextView) findViewById(R.id.textView_printlength_value);
        if (tv != null) 
        {
            HandDrawView hd_view = (HandDrawView) findViewById(R.id.view_canvas);
            int drawWidth = hd_view.getDrawWidth();
            logDebug("setPrintLength:" + drawWidth);
            
            int cm = 0;
        	if (drawWidth>0)
        		cm = calculateLengthCm(drawWidth);
            
            tv.setText(Integer.toString(cm) + "cm");
            
            Button btn = (Button)findViewById(R.id.button_print);
            btn.setEnabled(drawWidth > 0);            
        }
    }

    
    // Adjusts the font size SeekBar to the current tape width.
    private void restoreFontSize() 
    {
    	// Adjust the max font size with "-30".
        int base = getResources().getIntArray(R.array.list_tapewidth_dot_values)[settings.getTapeWidth()];
    	// Example: a tape of 128 dots gives a max of 98, and a progress of 120 left from a wider
    	// tape is clamped to 98.
    	base = base - 30;
    	
        // Change the SeekBar and chang its value.
        SeekBar sb_fontsize = (SeekBar)findViewById(R.id.seekBar_fontsize);
        sb_fontsize.setMax(base);
        int fontSizePx = sb_fontsize.getProgress();
        if(base < fontSizePx)
        	fontSizePx = base;

        // If tape width changed, change the fontSize with max font size.
        // In case of restore, assigns last font size.
        if (resetFontSizePending) 
        {
            resetFontSizePending = false;
            fontSizePx = base;
        }
        else
        {
            if (restoreProgressPending)
            {
                restoreProgressPending = false;
                // fontSize minus 30 puts the stored size back on the same 30-lower scale that the
                // max uses.
                fontSizePx = this.fontSize - 30;
            }
        }

        // Take register of adjusted font size.
        sb_fontsize.setProgress(fontSizePx);
    }
	
	private void refreshDrawView()
	{
        // Settings are reloaded first so isTapeWidth compares against the stored values, not a
        // cached copy.
        settings.loadSettings();

        HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);

        boolean sameTape = settings.isTapeWidth(tapeWidthIndex);
        // Only a changed width schedules a font reset; updateDisplayValues in the following
        // onResume applies it.
        resetFontSizePending = !sameTape;
        if (!sameTape) 
        {
            hd_view.setTapeWidthOffset(getTapeMargin());
            hd_view.clearTapeMargins();
        }

        hd_view.setDrawCenter(settings.isDrawCenter());

        hd_view.invalidate();
	}
    
	// Calls AppUtil#inflateLogoView method for inflating a view.
	private void setupPreview() 
	{
    	LinearLayout ll_scrollview = (LinearLayout) findViewById(R.id.linearLayout_scrollview_all);
    	// The old preview is removed before the new one is added, so repeated calls never stack
    	// previews in the scroll layout.
    	if (previewView != null) 
    	{
    		ll_scrollview.removeView(previewView);
    		previewView = null;
    	}
    	
    	previewView = AppUtil.inflateLogoView(this);
    	ll_scrollview.addView(previewView);
	}
	
	// Displays confirmation dialog box
	private void confirmFinish() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_confirmation);
        builder.setMessage(R.string.msg_app_finish_confirmation);
		// ConfirmDialogListener handles OK and CancelDialogListener handles Cancel;
		// dispatchKeyEvent opens this dialog from the back key.
		builder.setPositiveButton(getString(android.R.string.ok), new ConfirmDialogListener(this));
		builder.setNegativeButton(getString(android.R.string.cancel), new CancelDialogListener(this));
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        dialog.setCanceledOnTouchOutside(false);
	}

    /////////////////////////////////////////////////////////////////////////////////////////
    // Event handlers
    /////////////////////////////////////////////////////////////////////////////////////////
    
    // Handles Phrase/Time Stamp callback.
    private void handlePhraseResult(Intent data) 
    {
        Bundle extras = data.getExtras();
        if (extras != null) 
        {
            // insertText places the phrase at the cursor of the input.
            String phrase = extras.getString("Phrase");
            insertText(phrase);
        }
    }

    // Clears the text when the clear icon on the right of the input is touched.
    private void handleInputTouch(MotionEvent event)
    {
        EditText editText = (EditText) findViewById(R.id.editText_input);
        // Hit test: the touch must fall right of the icon's left edge and within half the icon's
        // height of the vertical center. Example: width 400, right padding 10 and a 48 by 48 icon
        // give iconLeft 342, and y must be between 26 and 74 when the height is 100.
        int iconLeft = editText.getWidth() - editText.getPaddingRight() - clearIcon.getIntrinsicWidth();
        int centerY = editText.getHeight() / 2;
        int halfIconHeight = clearIcon.getIntrinsicHeight() / 2;
        if (event.getX() > iconLeft && event.getY() > centerY - halfIconHeight && event.getY() < centerY + halfIconHeight)
        {
            this.text = "";
            editText.setText(this.text);
        }
    }

    /**
     * Static bridge that InputTouchListener can call to reach the private handler.
     */
    static void onInputTouch(TextInputActivity activity, MotionEvent event)
    {
        activity.handleInputTouch(event);
    }

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
    	// A back key down is consumed and remembered, and only an up that follows such a down is
    	// handled here. Back never finishes the activity directly: it asks for confirmation when
    	// isIdle() holds and otherwise does nothing.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) 
    	{
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
            {
                backKeyDown = true;
                return true;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && backKeyDown)
		{
            backKeyDown = false;
            
            if (isIdle())
            	confirmFinish();
            return true;
		}
    	
        return super.dispatchKeyEvent(event);
    }
    
	@Override
	protected void onDialogDismissed() 
	{
        EditText ed_input = (EditText) findViewById(R.id.editText_input);
        // Re-enables what clickMenuPrint and showProgress disabled, before the base class handles
        // the dismissal.
        ed_input.setEnabled(true);
        Button bt_print = (Button)findViewById(R.id.button_print);
        bt_print.setEnabled(true);
	    super.onDialogDismissed();
	}
    	
	@Override
    protected void onPrintFinished() 
	{
        // Unlike onDialogDismissed, the base class runs first and the controls are enabled
        // afterward.
        super.onPrintFinished();
        EditText ed_input = (EditText) findViewById(R.id.editText_input);
        ed_input.setEnabled(true);
        Button bt_print = (Button)findViewById(R.id.button_print);
        bt_print.setEnabled(true);
    }
	
    
	// Handles callback events.
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Android calls this before onResume, so the pending flags set by these handlers are
        // consumed in the following updateDisplayValues.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
        case 1:  
        	// Returning from the drawing screen, whatever the result, cancels any font reset left
        	// by a tape change.
        	resetFontSizePending = false;
            if (resultCode == RESULT_OK) 
            {
            	loadHandDrawResult(data);
            }
            break;

        // Code 2 is also the value clickMenuPrint passes to checkBluetoothEnabled. An OK result runs
        // onPrintClick.
        case 2:
            if (resultCode == RESULT_OK) 
            {
                onPrintClick();
            }
            break;

        case 4:
            // Runs whatever the result code, so a canceled settings screen still reloads settings
            // and redraws.
            refreshDrawView();
            break;
        
        case 8:
            // Settings are reloaded even on a canceled result, before any phrase is inserted.
            settings.loadSettings();
            if (resultCode == RESULT_OK) 
            {
            	handlePhraseResult(data);
            }
            break;
            
        case 16:
            settings.loadSettings();
        	if (resultCode == RESULT_OK) 
            {
            	loadHistoryItem(data);
            }
            break;
        
        // Code 128 is also the value feedTape passes to checkBluetoothEnabled. An OK result starts
        // the tape feed, as feedTape does.
        case 128:
            if (resultCode == RESULT_OK) 
            {
            	doPreConnect(1);
            }
        	break;

        default:
            break;
        }
    }

	// Handles on rotation event
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);	
	}

	
	// Inits activity after Text input application started.
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Views exist only after this call, so all the later findViewById lookups depend on it.
        setContentView(R.layout.textinput);
        
        // Switch the canvas scroll view to a software layer where setLayerType exists.
        HorizontalScrollView canvasScrollView = (HorizontalScrollView)findViewById(R.id.hScrollView_canvas);
		try 
		{
			// Reflection lets this run on API levels without View.setLayerType. Any failure,
			// including NoSuchMethodException, is only logged.
			Method setLayerType = canvasScrollView.getClass().getMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class});		    
			if (setLayerType != null)
				setLayerType.invoke(canvasScrollView, new Object[]{View.LAYER_TYPE_SOFTWARE, null});
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		
        logDebug("onCreate:" + AppUtil.handBitmap);
        setTitle(R.string.text_textinput);

        setupPreview();
        // false selects SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard is not shown when the
        // screen opens.
        setSoftInputAdjust(false);
        
        // Gets pixel of current tape width.
        this.fontSize = getResources().getIntArray(R.array.list_tapewidth_dot_values)[settings.getTapeWidth()];
        
        if (!AppUtil.isBluetoothAvailable())
        {
    		// Without Bluetooth, setupViews, handleSendIntent and initHandDrawView never run, so
    		// no listener or handler is attached to the views.
    		AppUtil.showErrorDialogWithDismiss(this, getString(R.string.msg_no_support_bluetooth));
        }
        else
        {            
          Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(getApplicationContext()));

        	gestureDetector = new GestureDetector(this, gestureListener);
            // Sets up views, handles Intent
            setupViews();
            // handleSendIntent runs after setupViews, so the text watcher is already attached when
            // the shared text is set.
            handleSendIntent();
        	initHandDrawView();
        }
    }

    
    // Creates option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.textinput_menu, menu);
		
		return true;
	}

	
	// Handles each menu selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown item ids return false so other menu handling can still process them.
		boolean ret = true;
		
		switch (item.getItemId()) 
		{
			// Timestamp menu selected
		case R.id.menu_id_timestamp:
			openTimestampList();
			break;
			
			// Setting menu selected
		case R.id.menu_id_setting:
			openSettings();
			break;
			
			// Generate tape feed
		case R.id.menu_id_tapefeed:
			feedTape();
			break;
			
			// execute Print 
		case R.id.menu_id_print:
			clickMenuPrint();
			break;
			
			// Open version information dialog
		case R.id.menu_id_version:
			showVersionDialog();
			break;
						
		default:
			ret = false;
		}

		return ret;
	}

    
   	@Override
   	protected void onPause() 
   	{
   		super.onPause();
   		
        if (isFinishing()) 
        {
            // Clearing only when finishing keeps the bitmap while HandDrawActivity is open,
            // because loadHandDrawResult still needs it then.
            AppUtil.handBitmap = null;
            logDebug("onPause init");
        }
   	}	
   	
   	
	// Handles creating option menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
    {
        HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
        MenuItem mi = menu.findItem(R.id.menu_id_print);
        // Uses the same rule as updatePrintLength: Print is offered only when the canvas has a
        // drawn width.
        mi.setEnabled(hd_view.getDrawWidth() > 0);

        return super.onPrepareOptionsMenu(menu);
    }

    
   	// Applies restored values of instance state.
   	@Override
   	protected void onRestoreInstanceState(Bundle savedInstanceState) 
   	{
        super.onRestoreInstanceState(savedInstanceState);
	
   		logDebug("onRestoreInstanceState");
        
        HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
     	// Keys must match those written in onSaveInstanceState; this runs after onCreate and
     	// before onResume, which then redraws with the restored text and size.
     	hd_view.setHandBitmap((Bitmap)savedInstanceState.getParcelable("HandBitmapTextinput"));
    	this.text = savedInstanceState.getString("TextString");
    	this.fontSize = savedInstanceState.getInt("TextSizePx");
        
    	hd_view.setDrawHandWidth(savedInstanceState.getFloat("HandDrawWidth"));

    	// The bold and italic entries hold clickability (isClickable), not the checked state, and
    	// that is what is put back here.
    	findViewById(R.id.checkBox_bold).setClickable(savedInstanceState.getBoolean("CheckBold"));
    	findViewById(R.id.checkBox_italic).setClickable(savedInstanceState.getBoolean("CheckItalic"));
	}
   		   	
    
	// resume this application
    @Override
    protected void onResume() 
    {
        super.onResume();

        logDebug("onResume");
        updateDisplayValues();
    }
    
  
	// Saves instance status.
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        logDebug("onSaveInstanceState");
        
        HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
        outState.putFloat("HandDrawWidth", hd_view.getDrawHandWidth());
        // The hand bitmap is stored as a Parcelable, so the drawing is restored with the text.
        outState.putParcelable("HandBitmapTextinput", hd_view.getHandBitmap());
        outState.putString("TextString", this.text);
        outState.putInt("TextSizePx", this.fontSize);
    	
    	CheckBox cb = (CheckBox) findViewById(R.id.checkBox_bold);
    	outState.putBoolean("CheckBold", cb.isClickable());
    	
    	cb = (CheckBox) findViewById(R.id.checkBox_italic);
    	outState.putBoolean("CheckItalic", cb.isClickable());
	}
	
	
	// Loads HandDraw result
    private void loadHandDrawResult(Intent data) 
    {
        Bundle extras = data.getExtras();
        if (extras != null) 
        {
            HandDrawView hd_view = (HandDrawView) findViewById(R.id.view_canvas);
            // A null AppUtil.handBitmap keeps the canvas's current bitmap and changes only the
            // hand width.
            if (AppUtil.handBitmap != null)
            	hd_view.setHandBitmap(AppUtil.handBitmap);
            
            hd_view.setDrawHandWidth(extras.getFloat("HandDrawWidth"));
        }
    }

    /**
     * Static bridge that InputTextWatcher can call to reach the private updateClearIcon.
     */
    static void onInputTextChanged(TextInputActivity activity, String text)
    {
        activity.updateClearIcon(text);
    }

    
    // Sets up views with History item.
    private void loadHistoryItem(Intent data) 
    {
        Bundle extras = data.getExtras();
        if (extras != null) 
        {
            TapeSettings item = (TapeSettings) extras.getSerializable("HistoryItem");
            // Load text and font size.
            this.text = item.getText();
            this.fontSize = item.getTextSize();
            
            HandDrawView hd_view = (HandDrawView)findViewById(R.id.view_canvas);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			}
			else {
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			
			// Decoded with the same config split by SDK level that showHandDraw uses for its copy.
			Bitmap image = BitmapFactory.decodeFile(item.getHandDrawPath(), opt);
			// The decoded bitmap is handed to the view as a mutable copy with the decoded config. A
			// drawing that cannot be read leaves the label without one.
			if (image != null)
				hd_view.setHandBitmap(image.copy(image.getConfig(), true));
			else
				hd_view.clearHand();

            hd_view.setDrawHandWidth(item.getDrawHandWidth());
            
            // The stored int maps to a boolean, where only 1 means centered, for both the view and
            // the saved settings.
            final int dw = item.getDrawCenter();
            hd_view.setDrawCenter(dw == 1);
            
            // The history entry overwrites the tape settings and saves them, so later screens and
            // prints use the entry's tape.
            settings.setTapeColor(item.getTapeColor());
            settings.setTapeWidth(item.getTapeWidth());
            settings.setPrintDensity(item.getPrintDensity());
            settings.setDrawCenter(dw == 1);
            settings.saveSettings();

            EditText ed_input = (EditText) findViewById(R.id.editText_input);
            ed_input.setText(this.text);
            ed_input.setSelection(this.text.length());

            CheckBox cb = (CheckBox)findViewById(R.id.checkBox_bold);
            cb.setChecked(item.getBold() > 0);
            cb = (CheckBox)findViewById(R.id.checkBox_italic);
            cb.setChecked(item.getItalic() > 0);
            
            // The font size from the entry reaches the SeekBar in onResume through
            // restoreFontSize.
            restoreProgressPending = true;
        }
    }
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // Utility methods
    /////////////////////////////////////////////////////////////////////////////////////////

    // Enables (or disables) Clear icon (editText_input)
    private void updateClearIcon(String text)
    {
    	EditText editText = (EditText) findViewById(R.id.editText_input);
    	
    	Drawable drawable = null;
    	
        // A null or empty text hides the icon; any other text shows it.
        if (!TextUtils.isEmpty(text))
        	drawable = clearIcon;
        
        editText.setCompoundDrawables(null, null, drawable, null);
    }

    
    // Sets soft input mode
    private void setSoftInputAdjust(boolean resize) 
    {
        int mode = resize ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        getWindow().setSoftInputMode(mode);
    }

    
    // Insert selected phrase
    private void insertText(String phrase) 
    {
        EditText editText = (EditText) findViewById(R.id.editText_input);
        StringBuffer sb = new StringBuffer(this.text); 
        int pos = editText.getSelectionEnd();
        // getSelectionEnd returns -1 when the input has no selection, and then nothing is
        // inserted. Example: text "AB" with the cursor at 1 and phrase "xy" gives "AxyB" with the
        // cursor at 3.
        if (pos >= 0) 
        {
            sb.insert(pos, phrase);
            pos += phrase.length();
            this.text = sb.toString();
            editText.setText(this.text);
            editText.setSelection(pos);
        }
    }

    
    // Calculates actual print length.
    private int calculateLengthCm(int drawWidth) 
    {
        // Result is ceil((drawWidth / 8 + 18) / 10) centimeters. Example: 100 gives 12, then 30,
        // then 3 cm; 5 is treated as 1, giving 19 and 2 cm.
        int real;
        if (drawWidth > 8) 
        {
            real = drawWidth / 8;
        } 
        else 
        {
            real = 1;
        }
        // Add with 18pixel and round up decimal point.
        real = real + 18;
        int cm = 0;
        if (real > 10) 
        {
            cm = real / 10;
            if (real % 10 > 0) 
            {
                cm++;
            }
            cm = cm * 10;
        } 
        else 
        {
            cm = 10;
        }

        cm = cm / 10;
        
        return cm;
    }
    
    
    // Creates the print data from the text and hand-drawn bitmaps.
    @Override
    protected PrintData buildPrintParams() 
    {
        PrintData printInfo = new PrintData(this);

        HandDrawView hd_view = (HandDrawView) findViewById(R.id.view_canvas);
        
        // The print width is getDrawWidthEx; updatePrintLength and the print checks use
        // getDrawWidth.
        int w = hd_view.getDrawWidthEx();
        // Must equal the height given to HandDrawView in initHandDrawView; because 128 is a
        // multiple of 8, y + i never leaves the bitmap.
        int h = 128;
        
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The text layer is drawn first and the hand layer over it, so the hand bitmap wins where
        // the two overlap.
        canvas.drawBitmap(hd_view.getTextBitmap(), 0, 0, null);
        canvas.drawBitmap(hd_view.getHandBitmap(), 0, 0, null);
        
		// One bit per pixel: each column of 128 pixels packs into 16 bytes, stored column by
		// column from left to right.
		byte[] payload = new byte[bitmap.getWidth() * bitmap.getHeight() / 8];
        int index = 0;
        for (int x = 0; x < bitmap.getWidth(); ++x) 
        {
            for (int y = 0; y < bitmap.getHeight(); y += 8) 
            {
                byte val = 0;
                for (int i = 0; i < 8 ; i++) 
                {
                    // Bits are filled from the top pixel down, so the top pixel ends in the high
                    // bit. Example: only rows 0 and 7 black gives 10000001, byte value -127.
                    val = (byte) (val << 1);
                    // Only a pixel exactly equal to opaque black sets a bit; gray or antialiased
                    // pixels print as white.
                    if (bitmap.getPixel(x, y + i) == Color.BLACK) 
                    {
                        val++;
                    }
                }
                payload[index] = val;
                index++;
            }
        }

        printInfo.setPayload(payload);
                
        LabelSettings record = new LabelSettings();
        record.printDensity = settings.getPrintDensity();
        record.margin = (settings.isOffsetPrintEnabled() ? settings.getOffsetPoint() : 0);
        // Length is given in pixel columns, which matches the column-major payload.
        record.length = bitmap.getWidth();
        printInfo.setRecord(record);
        
        logDebug("createPrintBitmap Density:" + record.printDensity);
        logDebug("createPrintBitmap Margin:" + record.margin);
        
        return printInfo;
    }
    
 
	@Override
	protected void showProgress(String title, String message, boolean canCancel) 
	{
        EditText ed_input = (EditText) findViewById(R.id.editText_input);
        // Input stays disabled until onDialogDismissed or onPrintFinished enables it.
        ed_input.setEnabled(false);       
        super.showProgress(title, message, canCancel);
	} 	
    
    // For debugging
    public void logDebug(String msg) 
    {
        AppUtil.logMessage("TextInputActivity", msg);
    }

	@Override
	protected boolean saveHistory()
	{
        HandDrawView hd_draw = (HandDrawView) findViewById(R.id.view_canvas);
        CheckBox cb_bold = (CheckBox) findViewById(R.id.checkBox_bold);
        CheckBox cb_italic = (CheckBox) findViewById(R.id.checkBox_italic);
        
        // Saves history information
        HistoryStore store = new HistoryStore(AppUtil.getAppDataPath(getApplicationContext()));

        // Sets value to HistoryItem.
        TapeSettings item = new TapeSettings();
        
        // Settings are saved before loadFrom, so the history entry holds the values currently in
        // effect.
        settings.saveSettings();
        item.loadFrom(settings);
        item.setText(this.text);
        item.setTextSize(this.fontSize);
        item.setBold(cb_bold.isChecked() ? 1 : 0);
        item.setItalic(cb_italic.isChecked() ? 1 : 0);

        // One timestamp folder holds both the hand drawing and the thumbnail of this entry.
        String folder = getTimestamp();
        item.setFolderName(folder);
    
        boolean ret = store.saveHandDraw(hd_draw.getHandBitmap(), folder);
        // Each step runs only if the previous one succeeded, so a failed file save keeps the entry
        // from being added.
        if (ret)
        {
        	item.setDrawHandWidth(hd_draw.getDrawHandWidth());
        	
            Bitmap image = hd_draw.createPreview(getScreenLength());
            
            ret = store.saveThumbnail(image, folder);
            
            // Delete preview image data.
            image.recycle();
        }

        if (ret)
        	ret = store.addItem(item);
        

        // Released on every path, whether the saves succeeded or failed.
        store.release();
        
        return ret;
	}
	
	@Override
    protected void initHandler()    
    {
        // The handler built here is the one initHandDrawView passes to HandDrawView.
        handler = new TextInputHandler(this);
    }

	@Override
	protected boolean isPrintOperation()
	{
		return true;
	}

}

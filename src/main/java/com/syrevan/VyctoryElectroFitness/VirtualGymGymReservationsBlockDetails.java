/*
 * Lets staff manage the bookings of one timed block at a gym, using the block's start, end, gym,
 * type and capacity passed in the launching Intent. getRoomBlockDetails posts those values to the
 * server and splits each returned row into a pre-reservation, a definitive reservation, or both.
 * It then calls setTabhostAndAdapter, which builds or relabels the tabs and gives each tab a fresh
 * CustomAdapter. From the rows staff can search, select clients to message by SMS, email or in-app
 * notification, confirm attendance, remove entries and block or unblock a client's
 * pre-reservations; most of these actions end by reloading the block. When a response body carries
 * a non-2xx "status", the activity records a request code and item, registers as a token observer,
 * and replays that request from onTokenChange once a new token exists.
 */
package com.syrevan.VyctoryElectroFitness;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.Reservation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.VyctoryElectroFitness.library.CircleTransform;
import com.syrevan.VyctoryElectroFitness.library.Constants;
import com.syrevan.VyctoryElectroFitness.library.ConstantsNew;
import com.syrevan.VyctoryElectroFitness.library.LayoutUtilities;
import com.syrevan.VyctoryElectroFitness.library.ListaPlanoTreino;
import com.syrevan.VyctoryElectroFitness.library.NotificationsUtilites;
import com.syrevan.VyctoryElectroFitness.library.RestClient;
import com.syrevan.VyctoryElectroFitness.library.StringUtils;
import com.syrevan.VyctoryElectroFitness.library.tokenObserver.AccessTokenUtilities;
import com.syrevan.VyctoryElectroFitness.library.tokenObserver.Subject;
import com.syrevan.VyctoryElectroFitness.library.tokenObserver.TokenObserver;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so AccessTokenUtilities can call onTokenChange after an expired-token
 * response, which lets the activity repeat the request that failed.
 */
public class VirtualGymGymReservationsBlockDetails extends AppCompatActivity implements TokenObserver{

    private LinearLayout BarraPrincipal;
    private TabHost tabhost;
    private ListView listReserves;
    /**
     * Parses every "yyyy-MM-dd HH:mm:ss" value, both the Intent extras and each server row. It is
     * created in importarAssets, so any parse before onCreate has called that method would hit
     * null.
     */
    private SimpleDateFormat dateFormatDataBase;
    private ProgressDialog progressDialog;
    private Button buttonSelectAll;
    /**
     * Shared state of the select-all toggle. True means the rows visible in the current tab were
     * all marked for notification. Tab changes reset it to false.
     */
    private Boolean buttonSelectAllChecked = false;
    private TextView textViewDuration;
    private TextView textViewLocation;
    private TextView textViewDate;
    private TextView textViewLotacao;
    private SimpleDateFormat dateFormatDisplay;
    private SimpleDateFormat dateFormatDateDisplay;
    private SimpleDateFormat dateFormatHourDisplay;
    private EditText inputSearch;
    private RelativeLayout relativeLayoutSearch;
    private Button buttonRefresh;
    private SharedPreferences prefs;
    private SimpleDateFormat dateFormatDateDataBase;
    private SimpleDateFormat dateFormatDisplayDayExt;
    /**
     * True until the first successful load has added the tabs. It guards TabHost.setup and addTab
     * so that later reloads only rewrite the tab labels instead of adding duplicate tabs.
     */
    private boolean setupTabhost=true;
    /**
     * "tag1" is the pre-reservations tab and "tag2" the reservations tab. filter, select-all,
     * setAdapter and sendNotificationByType all pick their adapter from this value, so it must
     * change whenever the visible tab changes.
     */
    String selectedTab = "tag1";
    /**
     * Set to true just before the code itself empties the search box. The text watcher then
     * filters at once instead of starting the one-second delay, and clears the flag again.
     */
    boolean statusSearchCanceled = false;
    /**
     * Handler created on the activity's main thread; searchCallback is posted to it so that
     * filtering runs on the UI thread after a pause in typing.
     */
    private Handler searchHandler = new Handler();
    /**
     * Result code handed back by finishActivity. It switches to OPEN_BLOCK_DETAILS_RELOAD after a
     * deletion or after the add screen reports success, so the caller knows the block changed.
     */
    int activityResult = ConstantsNew.OPEN_BLOCK_DETAILS_NO_RELOAD;
    /**
     * Code of the request to repeat after a token renewal: 1 reload the block, 2 confirmation
     * update, 4 block client, 5 delete, 6 unblock. onTokenChange sets it back to null after
     * replaying.
     */
    private Integer requestToReload=null;
    /**
     * Reservation that the pending replay (codes 2, 4, 5 and 6) acts on. onTokenChange clears it
     * after use.
     */
    private Reservation itemToReload=null;
    private Integer fk_numSocioToReload=null;
    private String dateToReload=null;
    private String hourToReload=null;
    private String obsToReload=null;
    private String nomeToReload=null;
    private Integer fk_idOpcoesReservaToReload=null;
    /**
     * Starting times of the block's slots in "HH:mm" form, refilled on each load and handed to the
     * add-reservation screen.
     */
    ArrayList<String> listStartDates;
    private Subject mAccessTokenUtilities;
    /**
     * Block length in days, kept so that replay code 4 can call bloquearClienteServico again with
     * the same period.
     */
    private Integer durationToReload=null;
    int fk_idGinasio;
    String descricao;
    int maxLotation;
    /**
     * Pre-reservation mode sent by the server. It starts at 1, so the pre-reservations tab is
     * shown until a load says otherwise and that block has no pre-reservations.
     */
    int modoPreReserva=1;
    String dataInicio;
    String dataFim;
    /**
     * reserves and preReserves are the row counts from the last load and appear in the tab labels,
     * for example "Reservas(4)".
     */
    int reserves;
    int preReserves;
    String choosenDataInicio;
    int choosenDuration;
    int choosenidOpcoesReserva;
    /**
     * Debounced search step: resetSearchTimer posts this runnable, and it filters the current tab
     * using whatever text the box holds at that moment.
     */
    private Runnable searchCallback = new Runnable() {
        @Override
        public void run(){
            filter();
        }
    };
    /**
     * Both adapters are replaced on every load. Each one copies the lists as they were when it was
     * built.
     */
    CustomAdapter customAdapterReserves;
    CustomAdapter customAdapterPreReserves;
    /**
     * Filled by getRoomBlockDetails and cleared in place on each reload. Rows from both lists are
     * the same objects the adapters display, so flag changes made through a row reach these lists
     * too.
     */
    ArrayList<Reservation> listPreReservations;
    ArrayList<Reservation> listReservations;
    int idTiposReserva;

    /**
     * Binds views, the progress dialog, preferences and date formats. onCreate calls it right
     * after setContentView; every later method assumes these fields are set.
     */
    private void importarAssets() {

        progressDialog = new ProgressDialog(this);  // Define a caixa de dialogo que aparece quando carrega dados de um WebService
        progressDialog.setMessage("A carregar dados... Por favor, aguarde.");

        BarraPrincipal = findViewById(R.id.BarraPrincipal);

        textViewDuration = findViewById(R.id.textViewDuration);
        textViewLocation = findViewById(R.id.textViewLocation);
        textViewDate = findViewById(R.id.textViewDate);
        textViewLotacao = findViewById(R.id.textViewLotacao);
        inputSearch = findViewById(R.id.inputSearch);
        buttonRefresh = findViewById(R.id.buttonRefresh);
        relativeLayoutSearch = findViewById(R.id.relativeLayoutSearch);
        tabhost = findViewById(R.id.tabHost2);
        listReserves = findViewById(R.id.listReserves);

        prefs = this.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE); // Variavel que permite ler as variaveis globais da app
        // These formats use the device's default locale and time zone, so weekday and month names
        // in the display formats follow the phone's language.
        dateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatDateDataBase = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        dateFormatDateDisplay = new SimpleDateFormat("EEEE, dd-MM-yyyy");
        dateFormatHourDisplay = new SimpleDateFormat("HH:mm");
        dateFormatDisplayDayExt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");

        buttonSelectAll = findViewById(R.id.buttonSelectAll);
        // Puts the arrow drawable on the left of the select-all button at 12dp, with dp2px turning
        // dp into pixels for this screen.
        LayoutUtilities.setLeftDrawable(this,buttonSelectAll, R.drawable.down_arrow, LayoutUtilities.dp2px(this,12));
        buttonSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the negation of the stored flag, so each press switches between "select
                // all" and "remove selected".
                changebuttonSelectAll(!buttonSelectAllChecked);
            }
        });
    }

    /**
     * Stores the toggle state, relabels the button and copies the state into sendNotification on
     * the rows of the current tab. sendNotificationByType later reads that flag to pick the
     * recipients.
     */
    private void changebuttonSelectAll(Boolean buttonSelectAllChecked){

        this.buttonSelectAllChecked=buttonSelectAllChecked;

        if(this.buttonSelectAllChecked) {

            buttonSelectAll.setText(getString(R.string.remove_selected));
        }
        else{

            buttonSelectAll.setText(getString(R.string.select_all_label));
        }

        CustomAdapter adapter=null;

        // Chooses the adapter from selectedTab. If selectedTab holds neither tag, adapter stays
        // null and only the button label changes.
        if(selectedTab.equals("tag1")){

            adapter=customAdapterPreReserves;
        }
        else if(selectedTab.equals("tag2")){

            adapter=customAdapterReserves;
        }

        if(adapter!=null) {

            // getItems returns the filtered list, so with a search active only the matching rows
            // are marked or unmarked; hidden rows keep their earlier flag.
            List<Reservation> items = adapter.getItems();

            for (Reservation r : items) {

                r.sendNotification= this.buttonSelectAllChecked;
            }

            // Redraws the rows so each checkbox in getView shows the new sendNotification value.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs after every successful load. The first call creates the tabs and the tab-change
     * listener; later calls only update the counts in the labels. Every call rebuilds both
     * adapters from the refreshed lists and attaches the one for selectedTab.
     */
    private void setTabhostAndAdapter(){

        if(setupTabhost) {

            // A TabHost found by id needs setup() before addTab, otherwise adding a tab fails
            // because its widget and content frame are not yet linked.
            tabhost.setup();

            // The pre-reservations tab is left out only when the block is not in mode 1 and has no
            // pre-reservations, for example mode 2 with zero rows. selectedTab then moves to
            // "tag2" so that later lookups point at the only tab.
            if(modoPreReserva!=1&&preReserves==0){

                selectedTab = "tag2";
            }
            else {

                TabHost.TabSpec ts = tabhost.newTabSpec("tag1");
                ts.setContent(R.id.tab1);
                ts.setIndicator("Pré-Reservas(" + preReserves + ")");
                tabhost.addTab(ts);
            }

            // The reservations tab is added on every first build, after the pre-reservations tab
            // when that one exists, so its index is 1 with two tabs and 0 alone.
            TabHost.TabSpec ts = tabhost.newTabSpec("tag2");
            ts.setContent(R.id.tab2);
            ts.setIndicator("Reservas(" + reserves + ")");
            tabhost.addTab(ts);

            tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

                @Override
                public void onTabChanged(String tabId) {

                    // Runs while selectedTab still names the tab being left, so it unmarks that
                    // tab's visible rows. setAdapter then clears every flag in both lists.
                    VirtualGymGymReservationsBlockDetails.this.changebuttonSelectAll(false);

                    if (tabId.equals("tag1")) {

                        selectedTab = "tag1";

                    } else if (tabId.equals("tag2")) {

                        selectedTab = "tag2";
                    }


                    // Attaches the adapter for the newly chosen tab to the single shared ListView.
                    setAdapter();

                    // Clears the search with the cancel flag set, so the watcher filters the new
                    // tab at once with empty text and shows all its rows.
                    statusSearchCanceled = true;
                    inputSearch.setText("");
                    hideKeyboard();

                    // Rebuilds the menu because onCreateOptionsMenu shows the guest item only on
                    // the reservations tab.
                    VirtualGymGymReservationsBlockDetails.this.invalidateOptionsMenu();
                }});
            // Refreshes the menu now that the tabs exist, since onCreateOptionsMenu reads the
            // current tab tag.
            invalidateOptionsMenu();

            setupTabhost = false;
        }
        else{

            // The tabs built on the first load stay, even when the block's mode or pre-reservations
            // change. With only the reservations tab present, that tab is child 0 of the tab widget.
            if(tabhost.getTabWidget().getTabCount()==1){

                // Single-tab case: child 0 is the reservations tab, so only its count is
                // rewritten.
                TextView label = tabhost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                label.setText("Reservas(" + reserves + ")");
            }
            else {

                // Two-tab case: child 0 holds pre-reservations and child 1 reservations, matching
                // the order they were added.
                TextView label = tabhost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                label.setText("Pré-Reservas(" + preReserves + ")");

                TextView label1 = tabhost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                label1.setText("Reservas(" + reserves + ")");
            }
        }

        // Type 1 reads listPreReservations and type 2 listReservations. Both adapters start
        // unfiltered, whatever text the search box still holds.
        customAdapterPreReserves = new CustomAdapter(1);
        customAdapterReserves = new CustomAdapter(2);

        // setAdapter clears every selection flag, so no rows stay marked for notification after a
        // reload.
        setAdapter();

        // setOnClickListener replaces any earlier listener, so repeat calls leave one refresh
        // handler that just clears the search.
        buttonRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                statusSearchCanceled = true;
                inputSearch.setText("");
                hideKeyboard();
            }
        });

        // Typing waits one second after the last change before filtering. Text cleared by the code
        // itself is filtered at once.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int s, int before, int start) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing done by the code itself: filter immediately and cancel any pending
                // delayed filter so a stale search does not run afterwards.
                if (statusSearchCanceled) {

                    filter();
                    stopSearchTimer();
                } else {

                    // Keystroke from the user: restart the one-second timer.
                    resetSearchTimer();
                }

                // Cleared after each change so that the next user keystroke goes through the delay
                // again.
                statusSearchCanceled = false;
            }
        });
    }

    /**
     * Unmarks every row in both lists, then puts the adapter for selectedTab into the ListView.
     * Any other tag leaves the current adapter in place.
     */
    private void setAdapter(){

        for(Reservation r:listPreReservations){

            r.sendNotification=false;
        }

        for(Reservation r:listReservations){

            r.sendNotification=false;
        }

        if(selectedTab.equals("tag1")){

            listReserves.setAdapter(customAdapterPreReserves);
        }
        else if(selectedTab.equals("tag2")){

            listReserves.setAdapter(customAdapterReserves);
        }
    }

    /**
     * Cancels any pending search and schedules a new one 1000 ms later. For example, typing "ana"
     * with 200 ms between keys filters once, about one second after the last "a".
     */
    public void resetSearchTimer(){

        searchHandler.removeCallbacks(searchCallback);
        searchHandler.postDelayed(searchCallback, 1000);
    }

    /**
     * Cancels a pending search without scheduling another.
     */
    public void stopSearchTimer(){

        searchHandler.removeCallbacks(searchCallback);
    }

    /**
     * Hides the soft keyboard from the focused view's window. getCurrentFocus can return null when
     * nothing has focus, and the catch absorbs the resulting exception.
     */
    private void hideKeyboard(){

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {

            if (inputManager.isAcceptingText()) {

                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Applies the search box text to the adapter of the selected tab only; the other tab keeps its
     * own filter state.
     */
    private void filter(){

        if(selectedTab.equals("tag1")){

            customAdapterPreReserves.filter(inputSearch.getText().toString());
        }
        else if(selectedTab.equals("tag2")){

            customAdapterReserves.filter(inputSearch.getText().toString());
        }
    }

    /**
     * The order matters: the layout must be set before importarAssets looks up views, and the
     * Intent extras must be read before the header is filled and the block is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_group_class);

        // Large and bigger screens are locked to landscape, smaller ones to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        importarAssets();

        Bundle b = getIntent().getExtras();

        // Without extras nothing is loaded, so the lists stay null and the tabs are never built.
        if(b!=null){

            dataInicio=b.getString("dataInicio");
            dataFim=b.getString("dataFim");
            // Bundle.getInt returns 0 for a missing key, so a missing gym, capacity or type is
            // sent to the server as 0.
            fk_idGinasio=b.getInt("fk_idGinasio");
            maxLotation=b.getInt("maxLotation");
            idTiposReserva=b.getInt("idTiposReserva");
            descricao=b.getString("descricao");

            setBarraPrincipal();
            getRoomBlockDetails();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gestão de Reservas");
    }

    /**
     * Fills the header. For a block from 09:00 to 09:50 the duration reads "09:00 - 09:50", and
     * the day is taken from dataFim in the "dd de MMMM de yyyy" format. If either time fails to
     * parse, the time and date labels keep their layout text, but location and capacity are still
     * set because they sit outside the try.
     */
    private void setBarraPrincipal(){

        String horaInicio="";
        String horaFim="";
        String day="";

        try {

            horaInicio=dateFormatHourDisplay.format(dateFormatDataBase.parse(dataInicio));
            horaFim=dateFormatHourDisplay.format(dateFormatDataBase.parse(dataFim));
            day=dateFormatDisplayDayExt.format(dateFormatDataBase.parse(dataFim));

            textViewDuration.setText(horaInicio+" - "+horaFim);

            textViewDate.setText(day);
        }catch (ParseException e) {

            e.printStackTrace();
        }

        textViewLocation.setText(descricao);
        textViewLotacao.setText("Lotação: " + maxLotation);
    }



    /**
     * The add item is shown whenever tabhost exists, and the guest item only on the reservations
     * tab. If any lookup fails, for example before the tabs are added, the catch leaves the menu
     * as inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        getMenuInflater().inflate(R.menu.group_classes_manage_menu, menu);

        try {

            if (tabhost != null) {

                MenuItem showAddReservation = menu.findItem(R.id.showAddReservation);
                showAddReservation.setVisible(true);

                if(tabhost.getCurrentTabTag().equals("tag1")){

                    MenuItem itemAddGuest = menu.findItem(R.id.itemAddGuest);
                    itemAddGuest.setVisible(false);
                }
                else if(tabhost.getCurrentTabTag().equals("tag2")){

                    MenuItem itemAddGuest = menu.findItem(R.id.itemAddGuest);
                    itemAddGuest.setVisible(true);
                }

                if (tabhost.getCurrentTabTag().equals("tag3")) {

                    showAddReservation.setVisible(false);
                }
            }
        }
        catch (Exception e){
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu ids map to actions: up finishes with a result, itemAddGuest and itemAdd open
        // the add screen with guest true or false, search shows or hides the search bar, and the
        // three send items call sendNotificationByType with 1 for SMS, 2 for email and 3 for app
        // notification.
        Integer id = item.getItemId();

        if (id == android.R.id.home) {

            finishActivity();
            return true;
        }else if (id==R.id.itemAddGuest){

            showAddReservationsDialog(true);
            return true;
        }
        else if (id==R.id.itemAdd){

            showAddReservationsDialog(false);
            return true;
        }
        else if (id == R.id.action_search) {

            // Toggles only the visibility of the search bar; the text and the current filter stay
            // as they are.
            if(relativeLayoutSearch.getVisibility()==View.VISIBLE){

                relativeLayoutSearch.setVisibility(View.GONE);
            }
            else{

                relativeLayoutSearch.setVisibility(View.VISIBLE);
            }
        }
        else if(id==R.id.sendSms){

            sendNotificationByType(1);
        }
        else if(id==R.id.sendEmail){

            sendNotificationByType(2);
        }
        else if(id==R.id.sendNotification){

            sendNotificationByType(3);
        }

        // The search and send branches do not return early; they still reach the superclass, which
        // returns false for these ids.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes the back key through finishActivity so the caller receives the result code and start
     * date, just as with the up button.
     */
    @Override
    public void onBackPressed(){

        finishActivity();
    }

    /**
     * Returns dataInicio and activityResult to the caller. The result is RELOAD only after a
     * deletion or a successful add.
     */
    private void finishActivity(){

        Intent resultIntent=new Intent();

        resultIntent.putExtra("dataInicio", dataInicio);

        setResult(activityResult,resultIntent);
        finish();
    }


    //apiCalendarAndSchedule getRoomBlockDetails
    private void getRoomBlockDetails() {

        // The three lists are created on first use and cleared in place afterwards. The old
        // adapters hold their own copies, so the screen keeps showing old rows until
        // setTabhostAndAdapter builds new adapters.
        if(listPreReservations==null){

            listPreReservations=new ArrayList<Reservation>();
        }
        else{

            listPreReservations.clear();
        }

        if(listReservations==null){

            listReservations=new ArrayList<Reservation>();
        }
        else{

            listReservations.clear();
        }

        if(listStartDates==null){

            listStartDates=new ArrayList<String>();
        }
        else{

            listStartDates.clear();
        }

        // The dialog opens here and closes at the start of either callback. It is also passed to
        // token renewal when the body reports an expired token.
        progressDialog.show();

        JSONObject jsonInput = new JSONObject();

        try {

            jsonInput.put("dataInicio", dataInicio);
            jsonInput.put("dataFim", dataFim);

            jsonInput.put("fk_idGinasio", fk_idGinasio);
            jsonInput.put("fk_idTiposReserva", idTiposReserva);
            // The employee number comes from preferences, and an empty string is sent if none is
            // stored.
            jsonInput.put("fk_numFuncionarioAtribuidor",prefs.getString("numFuncionario",""));

        } catch (JSONException e) {

            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        // RestClient.currentToken is a static set before each call from the stored token. If no
        // token is stored, the literal default string is sent.
        RestClient.currentToken = prefs.getString("accessToken","accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL,"apiCalendarAndSchedule.php?method=getRoomBlockDetails", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressDialog.dismiss();

                String stringResponse="";

                try {

                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A JSON body whose "status" lies outside 200..299, for example 401, starts
                    // token renewal with code 1 and returns without touching the lists. A body
                    // with no "status", or one that is not JSON, goes on to normal parsing.
                    if(jsonResponse.has("status")&&(jsonResponse.getInt("status")<200||jsonResponse.getInt("status")>299)){

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsBlockDetails.this);
                        requestToReload=1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymGymReservationsBlockDetails.this,VirtualGymGymReservationsBlockDetails.this.getApplicationContext(),progressDialog);
                        return;
                    }
                }catch (JSONException ei) {

                    ei.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The success flag arrives as a string and is turned into an int. A missing
                    // key or a non-numeric value throws and ends in the generic no-communication
                    // dialog.
                    int res = Integer.parseInt(jsonResponse.getString("successGetRoomBlockDetails"));

                    if (res == 1) {

                        // Both arrays default to empty, so a response without
                        // "getRoomBlockDetails" or without "reservations" gives empty tabs instead
                        // of an error. In that case modoPreReserva keeps its previous value.
                        JSONArray reservations = new JSONArray();

                        if (jsonResponse.has("getRoomBlockDetails")) {

                            JSONObject getRoomBlockDetails = jsonResponse.getJSONObject("getRoomBlockDetails");
                            modoPreReserva = getRoomBlockDetails.getInt("modoPreReserva");

                            if (getRoomBlockDetails.has("reservations")) {

                                reservations = getRoomBlockDetails.getJSONArray("reservations");
                            }
                        }

                        // Each row can give up to two entries. A row with idPreReservasTipoHorario
                        // 12 and idReservasTipoHorario 0 appears only under pre-reservations; a
                        // row with both ids non-zero appears in both tabs, as two separate
                        // objects.
                        for (int i = 0; i < reservations.length(); i++) {

                            JSONObject row = reservations.getJSONObject(i);

                            int idPreReservasTipoHorario = row.getInt("idPreReservasTipoHorario");
                            int idReservasTipoHorario = row.getInt("idReservasTipoHorario");

                            Date start = null;
                            Date end = null;
                            Date regist = null;

                            // All three dates are parsed in one try block, with data_registo
                            // first. If any parse fails, start or end stays null and the row is
                            // skipped.
                            try {
                                regist = dateFormatDataBase.parse(row.getString("data_registo"));
                                start = dateFormatDataBase.parse(row.getString("data_reserva"));
                                end = dateFormatDataBase.parse(row.getString("dataFimReserva"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (start != null && end != null) {

                                // Length in whole minutes, with leftover seconds truncated. For
                                // example, 09:00:00 to 09:50:30 is 3,030,000 ms, which gives 50.
                                int diffMinutes = (int) ((end.getTime() - start.getTime()) / (60 * 1000));

                                Calendar calStart = new GregorianCalendar();
                                calStart.setTime(start);

                                Calendar calEnd = new GregorianCalendar();
                                calEnd.setTime(end);

                                Calendar calRegist = new GregorianCalendar();
                                calRegist.setTime(regist);

                                if (idPreReservasTipoHorario != 0) {

                                    Reservation reservation = new Reservation(calStart, calEnd, diffMinutes, 0, 0, 0 * 60);
                                    // definitive false marks a pre-reservation. deleteReservation
                                    // turns it into modoReserva 1, and getView hides the
                                    // attendance checkbox for it.
                                    reservation.definitive = false;
                                    reservation.id = idPreReservasTipoHorario;
                                    reservation.fk_numSocio = row.getInt("fk_numSocio");
                                    // nome, dataBloqueioPreReservasMobile, email, numeroTelemovel
                                    // and hasApp are required: getString throws on a missing key,
                                    // and the whole load then ends in the generic error dialog.
                                    reservation.nome = row.getString("nome");
                                    reservation.dataBloqueioPreReservasMobile = row.getString("dataBloqueioPreReservasMobile");
                                    reservation.email = row.getString("email");
                                    reservation.numeroTelemovel = row.getString("numeroTelemovel");
                                    reservation.hasApp = row.getString("hasApp");
                                    if (row.has("observacoes")) {
                                        reservation.obs = row.getString("observacoes");
                                    }
                                    if (row.has("origem")) {

                                        reservation.origin = row.getString("origem");
                                    }
                                    // An empty assigner name is left null, which makes getView
                                    // hide the "by" line.
                                    if (row.has("funcionarioAtribuidor")&&!row.getString("funcionarioAtribuidor").equals("")) {
                                        reservation.funcionarioAtribuidor = row.getString("funcionarioAtribuidor");
                                    }

                                    // The confirmation flag arrives as a string. 1 means present,
                                    // and setConfirmationCheck and revertConfirmOperation work
                                    // with this int value.
                                    reservation.confirmadoPorProf = Integer.parseInt(row.getString("confirmadoPorProf"));
                                    reservation.regist = calRegist;

                                    listPreReservations.add(reservation);
                                }

                                if (idReservasTipoHorario != 0) {

                                    Reservation reservation = new Reservation(calStart, calEnd, diffMinutes, 0, 0, 0 * 60);
                                    // definitive true routes deletion through modoReserva 2 and
                                    // shows the attendance checkbox in the row.
                                    reservation.definitive = true;
                                    reservation.id = idReservasTipoHorario;
                                    reservation.fk_numSocio = row.getInt("fk_numSocio");
                                    reservation.nome = row.getString("nome");
                                    reservation.dataBloqueioPreReservasMobile = row.getString("dataBloqueioPreReservasMobile");
                                    reservation.email = row.getString("email");
                                    reservation.numeroTelemovel = row.getString("numeroTelemovel");
                                    reservation.hasApp = row.getString("hasApp");
                                    if (row.has("observacoes")) {
                                        reservation.obs = row.getString("observacoes");
                                    }
                                    if (row.has("origem")) {

                                        reservation.origin = row.getString("origem");
                                    }
                                    if (row.has("funcionarioAtribuidor")&&!row.getString("funcionarioAtribuidor").equals("")) {
                                        reservation.funcionarioAtribuidor = row.getString("funcionarioAtribuidor");
                                    }

                                    reservation.confirmadoPorProf = Integer.parseInt(row.getString("confirmadoPorProf"));
                                    reservation.regist = calRegist;

                                    listReservations.add(reservation);
                                }
                            }
                        }

                        JSONArray blockDetails = new JSONArray();

                        if (jsonResponse.has("getRoomBlockDetails")) {

                            JSONObject getRoomBlockDetails = jsonResponse.getJSONObject("getRoomBlockDetails");

                            if (getRoomBlockDetails.has("blockDetails")) {

                                blockDetails = getRoomBlockDetails.getJSONArray("blockDetails");
                            }
                        }

                        // Each slot start becomes "HH:mm", so a value of the form "yyyy-MM-dd
                        // 10:30:00" is stored as "10:30". Entries that cannot be read are skipped
                        // without a message.
                        for (int i = 0; i < blockDetails.length(); i++) {

                            JSONObject row = blockDetails.getJSONObject(i);

                            try {

                                listStartDates.add(dateFormatHourDisplay.format(dateFormatDataBase.parse(row.getString("start"))));
                            } catch (Exception e) {

                            }
                        }

                        // These counts are set before setTabhostAndAdapter so the tab labels and
                        // the rule for leaving out the pre-reservations tab use the new numbers.
                        preReserves = listPreReservations.size();
                        reserves = listReservations.size();

                        setTabhostAndAdapter();
                    } else {

                        // A success flag other than 1 shows the server's own title and message. If
                        // either key is missing, the catch below shows the generic dialog instead.
                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");

                        showAlertDialogMessage(title, message);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                progressDialog.dismiss();

                // A transport failure shows the generic no-communication dialog and leaves the
                // previous rows on screen.
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });
    }

    /**
     * Lifts the client's pre-reservation block with a GET that carries only the member number. On
     * success the block is reloaded, so the row then shows the block button again.
     */
    private void desbloquearClienteServico(final Reservation r) {

        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("fk_numSocio", r.fk_numSocio);

        RestClient.currentToken = prefs.getString("accessToken","accessToken");

        // This call passes a path only, unlike the postJson calls that also pass the base URL and
        // context.
        RestClient.get("apiGroupClasses.php?method=removeBlockClientMakePreReservationsToGroupClasses", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                String stringResponse="";

                try {

                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Expired-token body: keep the reservation and code 6 so onTokenChange can
                    // call this method again with the same client.
                    if(jsonResponse.has("status")&&(jsonResponse.getInt("status")<200||jsonResponse.getInt("status")>299)){

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsBlockDetails.this);
                        requestToReload=6;
                        itemToReload=r;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymGymReservationsBlockDetails.this,VirtualGymGymReservationsBlockDetails.this.getApplicationContext(),progressDialog);
                        return;
                    }
                }catch (JSONException ei) {

                    ei.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // getInt accepts either a number or a numeric string for the flag, because
                    // org.json converts strings here.
                    Integer res = jsonResponse.getInt("successRemoveBlockClientMakePreReservationsToGroupClasses");

                    if(res==1){

                        // The progress dialog is left open because getRoomBlockDetails shows it
                        // again and its own callback closes it.
                        getRoomBlockDetails();//refresh data

                    }
                    else{

                        String title = jsonResponse.getString("title");
                        String message =  jsonResponse.getString("message");

                        // The dialog is closed before the alert on both failure paths, since no
                        // reload will close it.
                        progressDialog.dismiss();
                        showAlertDialogMessage(title,message);
                    }

                }catch (JSONException e) {

                    e.printStackTrace();
                    progressDialog.dismiss();
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                progressDialog.dismiss();
                showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
            }
        });
    }

    //apiCalendarAndSchedule updateConfirmationStatusOfReservation
    private void updateConfirmationStatusOfReservation(final Reservation item) {

        // Sends the new attendance value after the checkbox handler has already changed
        // item.confirmadoPorProf and the label. No progress dialog is shown. A successful reply
        // changes nothing more, while a refusal, an unreadable reply or a transport failure calls
        // revertConfirmOperation to undo the local change.
        JSONObject jsonInput = new JSONObject();

        try {

            // item.id holds idReservasTipoHorario here, since only definitive rows show the
            // checkbox that calls this method.
            jsonInput.put("idReservasTipoHorario", item.id);
            jsonInput.put("confirmadoPorProf", item.confirmadoPorProf);

        } catch (JSONException e) {

            e.printStackTrace();
            // If the body cannot be built, no request is sent and the local change stays in place.
            return;
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.currentToken = prefs.getString("accessToken","accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL,"apiCalendarAndSchedule.php?method=updateConfirmationStatusOfReservation", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                String stringResponse="";

                try {

                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    if(jsonResponse.has("status")&&(jsonResponse.getInt("status")<200||jsonResponse.getInt("status")>299)){

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsBlockDetails.this);
                        // Expired-token body: keep the item and code 2 so the same confirmation
                        // value is sent again after renewal.
                        requestToReload=2;
                        itemToReload=item;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymGymReservationsBlockDetails.this,VirtualGymGymReservationsBlockDetails.this.getApplicationContext(),progressDialog);
                        return;
                    }
                }catch (JSONException ei) {

                    ei.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    int res = Integer.parseInt(jsonResponse.getString("successUpdateConfirmationStatusOfReservation"));

                    // Only a flag other than 1 undoes the change, and the server's message is
                    // shown in a toast.
                    if(res!=1) {

                        revertConfirmOperation(jsonResponse.getString("message"), item);
                    }

                }catch (Exception e) {

                    e.printStackTrace();
                    revertConfirmOperation("Lamentamos, mas não foi possivel realizar a operação.",item);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                revertConfirmOperation("Lamentamos, mas não foi possivel realizar a operação.",item);
            }
        });
    }

    /**
     * Undoes the local toggle: 1 becomes 0 and any other value becomes 1. The reservations adapter
     * is redrawn because only its rows carry the checkbox, and getView reads the restored value.
     */
    public void revertConfirmOperation(String message,Reservation item){

        if(item.confirmadoPorProf==1){

            item.confirmadoPorProf=0;
        }
        else{

            item.confirmadoPorProf=1;
        }

        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
        customAdapterReserves.notifyDataSetChanged();
    }

    //apiGroupClasses blockClientMakePreReservationsToGroupClasses
    private void bloquearClienteServico(final Reservation r,int periodInDays) {

        // Blocks the client's pre-reservations for periodInDays days (7, 15 or 30 from the row menu).
        JSONObject params = new JSONObject();
        // entity stays null if building the JSON fails, and postJson is then called with that null
        // body.
        StringEntity entity = null;

        try {

            params.put("periodInDays", periodInDays);
            params.put("fk_numSocio", r.fk_numSocio);

            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (Exception e) {

            e.printStackTrace();
        }

        RestClient.currentToken = prefs.getString("accessToken","accessToken");
        // The endpoint path comes from Constants. Success reloads the block so the row shows the
        // new block date.
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, Constants.URL_GROUP_CLASSES_BLOCK_CLIENT, entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressDialog.dismiss();

                String stringResponse="";

                try {

                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    if(jsonResponse.has("status")&&(jsonResponse.getInt("status")<200||jsonResponse.getInt("status")>299)){

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsBlockDetails.this);
                        // Expired-token body: keep the client, the period and code 4 so the same
                        // block is requested again after renewal.
                        requestToReload=4;
                        itemToReload=r;
                        durationToReload=periodInDays;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymGymReservationsBlockDetails.this,VirtualGymGymReservationsBlockDetails.this.getApplicationContext(),progressDialog);
                        return;
                    }
                }catch (JSONException ei) {

                    ei.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // The flag is parsed from a string. A missing key goes to the catch and the
                    // generic dialog.
                    int res = Integer.parseInt(jsonResponse.getString("successBlockClientMakePreReservationsToGroupClasses"));

                    if(res==1){

                        getRoomBlockDetails();//refresh data
                    }else{

                        String title = jsonResponse.getString("title");
                        String message =  jsonResponse.getString("message");

                        showAlertDialogMessage(title,message);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                progressDialog.dismiss();
                showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
            }
        });
    }

    //apiCalendarAndSchedule deleteRoomReservation
    public void deleteReservation(final Reservation r) {

        // Builds {"reservationData":{"id":…},"modoReserva":…}. A definitive reservation with id 40
        // gives {"reservationData":{"id":40},"modoReserva":2}; a pre-reservation gives modoReserva
        // 1.
        JSONObject jsonInput = new JSONObject();

        try {

            JSONObject jsonInputAux = new JSONObject();
            jsonInputAux.put("id", r.id);

            jsonInput.put("reservationData", jsonInputAux);

            if (r.definitive) {

                jsonInput.put("modoReserva", 2);
            }
            else{

                jsonInput.put("modoReserva", 1);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        // The dialog stays open across a successful delete and the reload that follows, and closes
        // when the reload's callback runs.
        progressDialog.show();

        RestClient.currentToken = prefs.getString("accessToken","accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL,"apiCalendarAndSchedule.php?method=deleteRoomReservation", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                String stringResponse="";

                try {

                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    if(jsonResponse.has("status")&&(jsonResponse.getInt("status")<200||jsonResponse.getInt("status")>299)){

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymGymReservationsBlockDetails.this);
                        // Expired-token body: keep the reservation and code 5 so the deletion is
                        // sent again after renewal.
                        requestToReload=5;
                        itemToReload=r;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymGymReservationsBlockDetails.this,VirtualGymGymReservationsBlockDetails.this.getApplicationContext(),progressDialog);
                        return;
                    }
                }catch (JSONException ei) {

                    ei.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    int res = Integer.parseInt(jsonResponse.getString("successDeleteRoomReservation"));

                    if (res == 1) {

                        // The block changed, so the caller is told to reload when this screen
                        // finishes.
                        activityResult=ConstantsNew.OPEN_BLOCK_DETAILS_RELOAD;
                        getRoomBlockDetails();//refresh data

                    } else {

                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");

                        showAlertDialogMessage(title, message);
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Opens the add screen with request code 2000; onActivityResult reloads the block when it
     * returns 2001. The title extra depends on the current tab and is left unset for any other
     * tag. The guest flag, the formatted day, the slot start times and the block identifiers go
     * along with it.
     */
    public void showAddReservationsDialog(Boolean guest){

        Intent addReservationIntent = new Intent(getApplicationContext(), AddReservationActivity.class);

        if("tag1".equals(tabhost.getCurrentTabTag())){

            addReservationIntent.putExtra("getSupportActionBarName",getString(R.string.add_reservation_menu_title_2));
        }
        else if("tag2".equals(tabhost.getCurrentTabTag())){

            addReservationIntent.putExtra("getSupportActionBarName",getString(R.string.add_reservation_menu_title));
        }

        addReservationIntent.putExtra("type", "GENERICRESERVES");
        String data="";

        try {

            // The day is shown as "EEEE, dd-MM-yyyy" in the device language. If the start cannot
            // be parsed, an empty string is sent.
            data = dateFormatDateDisplay.format(dateFormatDataBase.parse(dataInicio));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        addReservationIntent.putExtra("data", data);
        addReservationIntent.putExtra("guest", guest);
        addReservationIntent.putExtra("listStartDates", listStartDates);
        addReservationIntent.putExtra("dataInicio", dataInicio);
        addReservationIntent.putExtra("fk_idGinasio", fk_idGinasio);
        addReservationIntent.putExtra("idTiposReserva", idTiposReserva);

        startActivityForResult(addReservationIntent, 2000);
    }

    /**
     * Generic alert with one OK button. The empty handler is enough because pressing a dialog
     * button closes the dialog.
     */
    private void showAlertDialogMessage(String title,String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {}});

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Called by AccessTokenUtilities after a renewal attempt. 1 means a new token is ready, and
     * the stored request is replayed with its saved arguments. Any other value ends the session:
     * the shared training-plan instance is dropped, the stored password removed, and the login
     * screen opened before this activity finishes.
     */
    @Override
    public void onTokenChange(Integer res) {

        if(res==1) {

            // Without a stored code there is nothing to replay, for example when the renewal came
            // from another screen's request.
            if(requestToReload!=null) {

                if (requestToReload==1) {

                    getRoomBlockDetails();
                }
                else if (requestToReload==2) {

                    // Each replay branch runs only when its saved arguments exist and clears them
                    // afterwards, so a later renewal does not act on the same item again.
                    if(itemToReload!=null) {

                        updateConfirmationStatusOfReservation(itemToReload);
                        itemToReload=null;
                    }
                }
                else if (requestToReload==4) {

                    if(itemToReload!=null&&durationToReload!=null) {

                        bloquearClienteServico(itemToReload,durationToReload);
                        itemToReload=null;
                        durationToReload=null;
                    }
                }
                else if (requestToReload==5) {

                    if(itemToReload!=null) {

                        deleteReservation(itemToReload);
                        itemToReload=null;
                    }
                }
                else if (requestToReload==6) {

                    if(itemToReload!=null) {

                        desbloquearClienteServico(itemToReload);
                        itemToReload=null;
                    }
                }

                // Cleared after any replay so that the next renewal does not repeat it.
                requestToReload=null;
            }
        }
        else{

            ListaPlanoTreino planoTreino =ListaPlanoTreino.getSingletonInstance();

            planoTreino.removeSingletonInstance();

            prefs.edit().remove("password").commit();//Apaga o parametro password

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);

            // CLEAR_TOP removes activities above an existing login screen in the task, and finish
            // closes this one.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginScreen);
            finish();
        }
    }

    /**
     * Reads the marked rows in the current tab's visible list and builds, for each channel, the
     * recipients and the member numbers that lack it. For SMS, two marked clients numbered 5 and
     * 8, where only 5 has a phone, give the recipient list of client 5's phone and the missing
     * list "8". Missing entries lead to a confirmation dialog before sending.
     */
    private void sendNotificationByType(int type){

        CustomAdapter adapter=null;

        if(selectedTab.equals("tag1")){

            adapter=customAdapterPreReserves;
        }
        else if(selectedTab.equals("tag2")){

            adapter=customAdapterReserves;
        }

        if (adapter != null) {

            StringBuilder numbers=null;
            StringBuilder numSociosWithoutNumber=null;

            StringBuilder emails=null;
            StringBuilder numSociosWithoutEmail=null;

            StringBuilder apps=null;
            StringBuilder numSociosWithoutApp=null;

            List<Reservation> items = adapter.getItems();

            for (Reservation r : items) {

                if(r.sendNotification){

                    // hasApp must be exactly "1"; any other value counts as no app account.
                    if(r.hasApp.equals("1")){

                        if(apps==null){
                            apps=new StringBuilder();
                            apps.append(r.fk_numSocio);}
                        else{
                            // App member numbers are joined with commas because they are later
                            // wrapped in brackets, so members 5 and 8 become "[5,8]". Every other
                            // list uses semicolons.
                            apps.append(",").append(r.fk_numSocio);}
                    }
                    else{

                        if(numSociosWithoutApp==null){
                            numSociosWithoutApp=new StringBuilder();
                            numSociosWithoutApp.append(r.fk_numSocio);}
                        else{
                            numSociosWithoutApp.append(";").append(r.fk_numSocio);}
                    }

                    if(!r.numeroTelemovel.equals("")){

                        if(numbers==null){
                            numbers=new StringBuilder();
                            numbers.append(r.numeroTelemovel);}
                        else{
                            numbers.append(";").append(r.numeroTelemovel);}
                    }
                    else{

                        if(numSociosWithoutNumber==null){
                            numSociosWithoutNumber=new StringBuilder();
                            numSociosWithoutNumber.append(r.fk_numSocio);}
                        else{
                            numSociosWithoutNumber.append(";").append(r.fk_numSocio);}
                    }

                    if(!r.email.equals("")){

                        if(emails==null){
                            emails=new StringBuilder();
                            emails.append(r.email);}
                        else{
                            emails.append(";").append(r.email);}
                    }
                    else{

                        if(numSociosWithoutEmail==null){
                            numSociosWithoutEmail=new StringBuilder();
                            numSociosWithoutEmail.append(r.fk_numSocio);}
                        else{
                            numSociosWithoutEmail.append(";").append(r.fk_numSocio);}
                    }
                }
            }

            // Declared final so the "send anyway" listener below can use it.
            final String param;

            try {

                // If no marked client has the chosen channel, or no row is marked, that builder is
                // still null. toString then throws, and the catch shows the "none available"
                // message instead of sending.
                if(type==1){

                    param=numbers.toString();
                }
                else if(type==2){

                    param=emails.toString();
                }
                else if(type==3){

                    param="["+apps.toString()+"]";
                }
                else {

                    // Any type other than 1, 2 or 3 sends an empty parameter.
                    param="";
                }

            }
            catch (Exception e1){

                showAlertDialogMessage("","Nenhum dos clientes está disponivel para esse tipo de notificação");
                return;
            }

            // Asks for confirmation only when some marked client lacks the chosen channel, and
            // lists their member numbers. "Enviar mesmo assim" sends to the clients that have it.
            if((numSociosWithoutNumber!=null&&type==1)||(numSociosWithoutEmail!=null&&type==2)||(numSociosWithoutApp!=null&&type==3)){

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

                if(type==1){

                    builder1.setTitle("Enviar SMS");
                    builder1.setMessage("Os seguintes sócios não têm numero de telefone associado:\n"+numSociosWithoutNumber);
                }
                else if(type==2){

                    builder1.setTitle("Enviar EMAIL");
                    builder1.setMessage("Os seguintes sócios não têm email associado:\n"+numSociosWithoutEmail);
                }
                else if(type==3){

                    builder1.setTitle("Enviar notificação");
                    builder1.setMessage("Os seguintes sócios não têm conta na aplicação:\n"+numSociosWithoutApp);
                }

                // Not cancelable, so the user must pick send or don't send.
                builder1.setCancelable(false);

                builder1.setPositiveButton("Enviar mesmo assim", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        sendNotificationByType(type,param);

                    } });

                builder1.setNegativeButton("Não enviar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {}});

                builder1.setIcon(android.R.drawable.ic_dialog_alert);

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
            else{

                sendNotificationByType(type,param);
            }
        }
    }
    /**
     * Hands the recipients to the matching channel: type 1 opens an SMS app through a VIEW intent,
     * type 2 opens a chooser for a mailto address, and type 3 stores the recipients in preferences
     * and opens the notification screen. Other types do nothing.
     */
    private void sendNotificationByType(int type,String param) {

        if(type==1){

            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", "");
                // Several numbers go into the sms URI separated by semicolons, with an empty body
                // text.
                intent.setData(Uri.parse("sms: " + param));
                startActivity(intent);
            } catch (Exception e) {

                // When no app can handle the intent, startActivity throws and a long toast says
                // SMS is not possible on this device.
                Toast.makeText(getApplicationContext(), "Não é possível enviar sms através deste dispositivo", Toast.LENGTH_LONG).show();
            }
        }
        else if(type==2){

            try{

                // Uri.fromParts encodes the semicolon-joined addresses as a single mailto
                // recipient part.
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", param, null));

                startActivity(Intent.createChooser(Email, "Send email..."));
            }catch (Exception e1){

                Toast.makeText(getApplicationContext(), "Não é possível enviar email através deste dispositivo", Toast.LENGTH_LONG).show();
            }
        }
        else if(type==3){

            // commit writes to disk synchronously, so both values are saved before the
            // notification screen starts and reads them.
            prefs.edit().putString("TypeOfRequest","CLIENT").commit();
            prefs.edit().putString("arrayOfClientOrEmployee",param).commit();

            Intent secondActivity = new Intent(getApplicationContext(), VirtualGymNotificationSendNew.class);
            // Request code 1000 has no branch in onActivityResult, so coming back from the
            // notification screen does not reload.
            startActivityForResult(secondActivity, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads only when the add screen (2000) returns 2001, and marks the result so the caller
        // reloads too.
        if(requestCode == 2000 && resultCode == 2001) {

            activityResult=ConstantsNew.OPEN_BLOCK_DETAILS_RELOAD;
            getRoomBlockDetails();
        }
    }

    /**
     * List adapter for one tab. allItems is the full copy taken at construction and items the
     * filtered view; both hold the same Reservation objects as the activity lists, so checkbox and
     * confirmation changes are shared.
     */
    class CustomAdapter extends BaseAdapter {

        ArrayList<Reservation> allItems = new ArrayList<Reservation>();
        ArrayList<Reservation> items = new ArrayList<Reservation>();
        LayoutInflater inflater;

        /**
         * Type 1 copies the pre-reservations and any other value copies the reservations. The
         * lists must already exist, which holds because only setTabhostAndAdapter builds adapters,
         * after a load.
         */
        public CustomAdapter(int type) {


            if(type==1){

                items.addAll(listPreReservations);
            }
            else{

                items.addAll(listReservations);
            }

            allItems.addAll(items);

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Reservation getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because rows are found by position in the filtered
            // list.
            return position;
        }

        /**
         * Returns the live filtered list, not a copy. Select-all and sending iterate it, so they
         * see only rows that match the search.
         */
        public List<Reservation> getItems(){

            return items;
        }

        //used for search engine
        public void filter(String text) {

            // Each space-separated term becomes its own lookahead, so every term must occur
            // somewhere in the name, in any order. For "silva ana" the pattern is
            // ^(?=.*\Qsilva\E)(?=.*\Qana\E).*$, which matches "ana maria silva". Repeated spaces
            // produce an empty term, and its lookahead matches any name. The terms lose their
            // accents as the names do, so "conceição" and "conceicao" both find "Conceição".
            String[] terms = StringUtils.stripAccents(text.toLowerCase()).split(" ");
            StringBuilder sb = new StringBuilder("^");

            for (String search : terms) {

                // search terms are matched literally
                sb.append("(?=.*" + Pattern.quote(search) + ")");
            }
            sb.append(".*$");

            String regex = sb.toString();

            // When isInteger accepts the whole text, a member number match also counts. For
            // example, "123" finds member 123 whatever the name. Zero is the "no number" value, so
            // "0" matches no member by number.
            int numSocioSearch=0;

            if(VirtualGymCalendarActivity.isInteger(text)){

                numSocioSearch=Integer.parseInt(text);
            }

            // The filtered list is rebuilt from the full copy on each call, so a shorter search
            // brings back rows a longer one had hidden.
            items.clear();

            if (text.equals("")) {

                items.addAll(allItems);
            } else {

                for (Reservation item : allItems) {
                    // Names are lowercased and stripped of accents in the same way as the terms,
                    // and String.matches must cover the whole name, which the trailing ".*$"
                    // allows.
                    if (StringUtils.stripAccents(item.nome.toLowerCase()).matches(regex)||(numSocioSearch!=0&&item.fk_numSocio==numSocioSearch)) {

                        items.add(item);
                    }
                }
            }

            // Redraws the ListView with the new row count.
            notifyDataSetChanged();
        }

        /**
         * Inflates a fresh row for every position instead of reusing convertView, so no listener
         * or visibility from another row is carried over. Each handler keeps its own row's
         * Reservation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup p) {

            final Reservation item = items.get(position);

            convertView = inflater.inflate(R.layout.item_list_user_reserve, null);
            final LinearLayout linearButtonBloquear = convertView.findViewById(R.id.linearButtonBloquear);
            final Button buttonBlock = convertView.findViewById(R.id.buttonBlock);
            final Button buttonUnBlock = convertView.findViewById(R.id.buttonUnBlock);
            final Button buttonRemove = convertView.findViewById(R.id.buttonRemove);
            final TextView textBlock = convertView.findViewById(R.id.textBlock);
            CheckBox checkBoxGroupClasses = convertView.findViewById(R.id.checkBoxGroupClasses);
            final ImageView imageUser = convertView.findViewById(R.id.itemImageViewExercise);
            ImageView barraLateralTasks = convertView.findViewById(R.id.barraLateralTasks);
            final ImageView itemImageViewCallCellPhone = convertView.findViewById(R.id.itemImageViewCallCellPhone);
            final TextView itemTextViewNome = convertView.findViewById(R.id.itemTextViewNome);
            TextView itemTextViewDiff = convertView.findViewById(R.id.itemTextViewDiff);
            TextView itemTextViewAtribuidorSelected = convertView.findViewById(R.id.itemTextViewAtribuidorSelected);
            final TextView itemTextViewClientInfo = convertView.findViewById(R.id.itemTextViewClientInfo);
            LinearLayout itemObservacoesLL = convertView.findViewById(R.id.itemObservacoesLL);
            ImageView itemTextViewObservacoesIV = convertView.findViewById(R.id.itemTextViewObservacoesIV);
            TextView itemTextViewObservacoesLabel = convertView.findViewById(R.id.itemTextViewObservacoesLabel);
            TextView itemTextViewObservacoesSelected = convertView.findViewById(R.id.itemTextViewObservacoesSelected);
            ImageView imageViewSendNotification = convertView.findViewById(R.id.imageViewSendNotification);
            TextView itemTextViewFuncionarioAtribuidor = convertView.findViewById(R.id.itemTextViewFuncionarioAtribuidor);
            TextView textViewObs = convertView.findViewById(R.id.textViewObs);

            // Hidden by default. The observation link shows only for text that is non-null,
            // non-empty and not the literal "null", which org.json getString returns for a JSON
            // null.
            textViewObs.setVisibility(View.GONE);
            textViewObs.setOnClickListener(null);

            if(item.obs!=null&&!item.obs.equals("")&&!item.obs.equals("null")){

                textViewObs.setVisibility(View.VISIBLE);
                LayoutUtilities.setLeftDrawable(VirtualGymGymReservationsBlockDetails.this,textViewObs, R.drawable.view_white, 40);

                textViewObs.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builderAux = new AlertDialog.Builder(VirtualGymGymReservationsBlockDetails.this);
                        builderAux.setMessage(item.obs);
                        builderAux.setCancelable(true);

                        builderAux.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alertAux = builderAux.create();

                        alertAux.show();
                    }
                });
            }

            itemTextViewNome.setText(item.nome);

            // Only the member number is bold; spanStart marks where it begins, after the label.
            SpannableStringBuilder clientInfo = new SpannableStringBuilder();
            clientInfo.append(getString(R.string.client_number) + " ");
            int spanStart = clientInfo.length();
            clientInfo.append("" + item.fk_numSocio);

            clientInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanStart, clientInfo.length(), 0);
            itemTextViewClientInfo.setText(clientInfo);


            // Two bold blocks follow their labels: the registration time as "dd-MM-yyyy HH:mm:ss"
            // and the slot as "HH:mm às HH:mm", for example "09:00 às 09:50".
            SpannableStringBuilder diffText = new SpannableStringBuilder();
            diffText.append(getString(R.string.regi_date) + "\n");
            spanStart = diffText.length();
            diffText.append(dateFormatDisplay.format(item.regist.getTime()));

            diffText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanStart, diffText.length(), 0);

            diffText.append("\n" + getString(R.string.hourlabel) + "\n");

            spanStart = diffText.length();
            diffText.append(dateFormatHourDisplay.format(item.start.getTime()));

            diffText.append(" às ");

            diffText.append(dateFormatHourDisplay.format(item.end.getTime()));

            diffText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanStart, diffText.length(), 0);

            itemTextViewDiff.setText(diffText);

            // The attendance checkbox appears only on definitive reservations. INVISIBLE still
            // keeps its space in pre-reservation rows, so the layout lines up.
            if (item.definitive) {

                buttonRemove.setText("REMOVER RESERVA");
                checkBoxGroupClasses.setVisibility(View.VISIBLE);
            } else {

                buttonRemove.setText("REMOVER \nPRE-RESERVA");
                checkBoxGroupClasses.setVisibility(View.INVISIBLE);
            }


            // The photo address is built from the member number. Picasso shows the user
            // placeholder until the image loads, and the image goes through CircleTransform.
            String imagem = "https://media.example/images/users/" + item.fk_numSocio +
                    ".jpg";
            Picasso.get().load(imagem).placeholder(R.drawable.userphoto).transform(new CircleTransform()).
                    into(imageUser);

            setBlockButton(buttonBlock,buttonUnBlock,textBlock,item);

            setButtonRemove(buttonRemove,item);

            setNotificationButton(imageViewSendNotification,item);

            setConfirmationCheck(checkBoxGroupClasses,item);

            final CheckBox checkboxSelectToSendNotificatio = convertView.findViewById(R.id.checkboxSelectToSendNotificatio);
            // The listener is removed before setChecked, so setting the starting state does not
            // write back to the item.
            checkboxSelectToSendNotificatio.setOnCheckedChangeListener(null);
            checkboxSelectToSendNotificatio.setChecked(item.sendNotification);
            checkboxSelectToSendNotificatio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Marks or unmarks this client for the next send. setAdapter and select-all
                    // also write this flag.
                    item.sendNotification=isChecked;
                }});

            TextView textViewOriginLabel = convertView.findViewById(R.id.textViewOriginLabel);
            TextView textViewOrigin = convertView.findViewById(R.id.textViewOrigin);

            // The origin row appears only when the server sent "origem".
            if (item.origin != null) {

                textViewOriginLabel.setVisibility(View.VISIBLE);
                textViewOrigin.setVisibility(View.VISIBLE);
                textViewOrigin.setText(item.origin);
            } else {

                textViewOriginLabel.setVisibility(View.GONE);
                textViewOrigin.setVisibility(View.GONE);
                textViewOrigin.setText("");
            }

            // The "by" line appears only when a non-empty assigner name was received.
            if (item.funcionarioAtribuidor != null) {

                itemTextViewFuncionarioAtribuidor.setVisibility(View.VISIBLE);

                SpannableStringBuilder funcionarioText = new SpannableStringBuilder();
                funcionarioText.append(getString(R.string.by_label) + "\n");

                int start = funcionarioText.length();
                funcionarioText.append(item.funcionarioAtribuidor);

                funcionarioText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, funcionarioText.length(), 0);

                itemTextViewFuncionarioAtribuidor.setText(funcionarioText);
            } else {

                itemTextViewFuncionarioAtribuidor.setVisibility(View.GONE);
                itemTextViewFuncionarioAtribuidor.setText("");
            }

            return convertView;
        }

        /**
         * Uses a click listener instead of a checked-change listener, so only a tap by the user,
         * not the setChecked call above, toggles the value and calls the server. The CheckBox
         * changes its own check mark on click, while the handler flips the model value and the
         * label.
         */
        private void setConfirmationCheck(final CheckBox checkBoxGroupClasses, final Reservation item){

            checkBoxGroupClasses.setChecked(item.confirmadoPorProf == 1);

            if (item.confirmadoPorProf == 1) {

                checkBoxGroupClasses.setText("Presente");
            } else {

                checkBoxGroupClasses.setText("Confirmar Presença");
            }

            checkBoxGroupClasses.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (item.confirmadoPorProf == 1) {

                        item.confirmadoPorProf=0;

                        checkBoxGroupClasses.setText("Confirmar Presença");

                    } else {

                        item.confirmadoPorProf=1;

                        checkBoxGroupClasses.setText("Presente");
                    }

                    updateConfirmationStatusOfReservation(item);
                }
            });
        }

        /**
         * Counts how the client can be reached: app, email and phone. The bell shows only if at
         * least one exists, for example a client with only a phone number gives a count of 1 and a
         * visible bell.
         */
        private void setNotificationButton(final ImageView imageViewSendNotification,final Reservation item){

            imageViewSendNotification.setImageResource(R.drawable.notifications);



            int size = 0;

            if (item.hasApp.equals("1")) {

                size++;
            }

            if (!item.email.equals("")) {

                size++;
            }

            if (!item.numeroTelemovel.equals("")) {

                size++;
            }

            if (size == 0) {

                imageViewSendNotification.setVisibility(View.INVISIBLE);
                imageViewSendNotification.setOnClickListener(null);
            } else {

                imageViewSendNotification.setVisibility(View.VISIBLE);
                imageViewSendNotification.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        NotificationsUtilites.chooseNotificationToSend(VirtualGymGymReservationsBlockDetails.this, item.email, item.numeroTelemovel, item.hasApp, item.fk_numSocio);
                    }
                });
            }
        }

        /**
         * A tap calls deleteReservation directly. Whether it removes a reservation or a
         * pre-reservation follows from item.definitive.
         */
        private void setButtonRemove(final Button buttonRemove,final Reservation item){

            buttonRemove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    deleteReservation(item);
                }
            });
        }

        /**
         * Reads the block end date as "yyyy-MM-dd", which parses to midnight at the start of that
         * day. The client counts as blocked while now is before that moment, so on the end day
         * itself the block button shows again. An unparsable value also shows the block button.
         * The block and unblock handlers are attached in every case.
         */
        private void setBlockButton(final Button buttonBlock,final Button buttonUnBlock,final TextView textBlock,final Reservation r){

            try {

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date dataActual = new Date();

                Date dataFimBloqueio = dateFormat.parse(r.dataBloqueioPreReservasMobile);

                // Blocked: show "Bloqueado até" with the date as dd-MM-yyyy and the unblock
                // button, and hide the block button.
                if (dataActual.before(dataFimBloqueio)) {

                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;

                    try {

                        // This is the same string that parsed successfully above, so date is set
                        // before it is formatted.
                        date = originalFormat.parse(r.dataBloqueioPreReservasMobile);
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }

                    textBlock.setText("Bloqueado até\n" + targetFormat.format(date));

                    textBlock.setVisibility(View.VISIBLE);

                    buttonUnBlock.setVisibility(View.VISIBLE);

                    buttonBlock.setVisibility(View.GONE);
                } else {

                    textBlock.setVisibility(View.GONE);

                    buttonUnBlock.setVisibility(View.GONE);

                    buttonBlock.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {

                textBlock.setVisibility(View.GONE);

                buttonUnBlock.setVisibility(View.GONE);

                buttonBlock.setVisibility(View.VISIBLE);
            }


            buttonBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymGymReservationsBlockDetails.this);
                    builder.setTitle("Bloquear cliente de efetuar \nPré-Reservas na sua App");
                    // The choices map by index: 0 blocks for 7 days, 1 for 15, 2 for 30, and 3
                    // closes the list without a request.
                    builder.setItems(new CharSequence[]{"Uma semana", "15 Dias", "1 Mês", "Cancelar"}, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item

                            switch (which) {
                                case 0:
                                    bloquearClienteServico(r, 7);
                                    break;
                                case 1:
                                    bloquearClienteServico(r, 15);
                                    break;
                                case 2:
                                    bloquearClienteServico(r, 30);
                                    break;
                                case 3:
                                    dialog.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    builder.create().show();
                }
            });


            buttonUnBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Sends the unblock request with no confirmation; success reloads the block.
                    desbloquearClienteServico(r);
                }
            });
        }
    }
}

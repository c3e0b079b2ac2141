/*
 * Runs a single level. It reads the level id and set number from saved state or intent extras, and
 * parses that set's XML resource into a list of LevelData. On each onStart it finds the level by
 * id, reads its Hint count from the "Levels" table and hands both to GameView. GameView reports
 * back through listener objects built with this activity and asks for dialogs by numeric id.
 * Negative ids are fixed dialogs, and any other id is shown as an image for a help tip. Available
 * hints are five free ones plus purchased packs from HintsStore, minus the "hused" count kept in
 * preferences.
 */
package ua.jalvinix.pushbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Handles actual gameplay elements for a particular level
 */
public class LevelActivity extends Activity
{
    /**
     * Created in onCreate with the application context. loadLevel opens and closes a readable
     * database through it on each start.
     */
    LevelDbHelper dbHelper = null;
    
    /**
     * Matched against LevelData.id when searching levels and against the Map column when reading
     * the hint count.
     */
    String levelId;
    /**
     * Holds LevelData objects in XML document order. It is assigned only after the whole resource
     * parses, so it stays null if parsing throws.
     */
    List levels;
    
    GameView gameView;
    
    private Button hintButton = null;
    
    BillingService billingService = null;
    boolean billingSupported = true;
    /**
     * hintsUsed is read from the "hused" preference, while hintsTotal is rebuilt by
     * refreshHintsTotal. The hint dialog shows their difference.
     */
    int hintsUsed = 0, hintsTotal = 0;
    
    // Dialog items
    TextView totalHintsText = null;
    Button useHintButton = null;
    
    // Current level set in play
    private int setNumber;

    // Application-private type face
    private Typeface font;
    
    // Gets the total number of hints available to the user based on purchases
    final void refreshHintsTotal()
    {
        // Example: rows (5-pack sku, quantity 2) and (15-pack sku, quantity 1) give 5 + 2*5 + 15 =
        // 30. Rows with any other sku add nothing, and column 0 must hold the sku while column 1
        // holds the quantity.
        hintsTotal = 5; // Freebies
        HintsStore hStore = new HintsStore(this);
        final Cursor purchases = hStore.queryPurchases();
        while(purchases.moveToNext())
        {
            final String sku = purchases.getString(0);
            final int quantity = purchases.getInt(1);
            if(sku.equals(hStore.skuFor("hints.5"))) {
                hintsTotal += quantity * 5;
            } else if(sku.equals(hStore.skuFor("hints.15"))) {
                hintsTotal += quantity * 15;
            }
        }
        purchases.close();
        hStore.close();
    }
    
    // Read level data from SQLite to begin the level
    final void loadLevel()
    {
        // Get level grid item
        int levelIndex = -1;
        // Linear search by id. levelIndex is the level's position in the set as ordered in the
        // XML.
        LevelData levelData = null;
        for(int i = 0; i < levels.size(); i++)
        {
            if(((LevelData)(levels.get(i))).id.equals(levelId))
            {
                levelData = (LevelData)(levels.get(i));
                levelIndex = i;
                break;
            }
        }
        
        // An id that is in the parsed set ends the activity instead of loading a level.
        if(levelData == null)
        {
            com.apsalar.sdk.c.a("Unknown Level", "Level", levelId);
            finish();
            return;
        }
        
        // Get hint round limit from sql
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads the Hint column for this level's Map id. With no row, hint stays 0; with several
        // rows, the last one read wins.
        final Cursor cursor = db.query("Levels", new String[] { "Hint" },
                    "Map = ?", new String[] { levelData.id }, null, null, null);
        assert cursor.getCount() == 1;
        int hint = 0;
        while(cursor.moveToNext()) {
            hint = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        
        // Hand the level and its position in the set to the game view
        gameView.loadLevel(levelData, levelIndex, hint);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        dbHelper = new LevelDbHelper(getApplicationContext());
        
        setContentView(R.layout.level_layout);
        
        font = Typeface.createFromAsset(getAssets(), "fonts/script1tooncasualnormal.ttf");
        
        ((TextView)findViewById(R.id.level_name)).setTypeface(font);
        ((TextView)findViewById(R.id.num_turns)).setTypeface(font);
        
        gameView = (GameView)findViewById(R.id.game);
        gameView.bindViews(this);
        gameView.setLevelChangeListener(new LevelChangeListener(this));
        gameView.setDialogRequester(new LevelDialogRequester(this));
        gameView.setLevelCompleteListener(new SaveProgressListener(this));
                
        // Load the saved level from the database
        if(savedInstanceState == null)
        {
            Bundle received = getIntent().getExtras();
            
            levelId = received.getString("level");
            setNumber = received.getInt("set");
        } else {
            levelId = savedInstanceState.getString("level");
            setNumber = savedInstanceState.getInt("set");
        }       
                
        // Load set data for this activity
        try {
           // Forces the set into 1 to 8 before setNumber - 1 is used as an index into levelSetXml
           // and setBackgrounds; 0 or 9 both become set 1.
           if(setNumber <= 0 || setNumber > 8) {
              setNumber = 1;
           }
           
           // Set 7 alone calls setPresentsTheme on the game view.
           if(setNumber == 7) {
               gameView.setPresentsTheme();
           }
           
           // Pull-parser loop. A level start tag resets boxes and moves and reads goal, id and
           // help. Box and move tags append to the current lists, and a level end tag packs the
           // boxes into an initial Turn and stores a new LevelData.
           XmlResourceParser parser = getResources().getXml(LevelDbHelper.levelSetXml[setNumber - 1]);
           int type = parser.getEventType();
           // A null namespace makes every attribute lookup use the plain attribute name.
           String ns = null;
   
           ArrayList levels = new ArrayList();
           ArrayList boxes = null;
           ArrayList moves = null;
           int goal = 0;
           String id = "<invalid>";
           int helptext = -1;
           
           while (type != XmlPullParser.END_DOCUMENT) 
           {
               if (type == XmlPullParser.START_TAG)
               {
                   if(parser.getName().compareTo("level") == 0)
                   {
                       boxes = new ArrayList();
                       moves = new ArrayList();
                       // Missing attributes become goal 0, help -1 and id "<missing>". Box and
                       // move coordinates and box type default to -1.
                       goal = parser.getAttributeIntValue(ns, "goal", 0);
                       id = parser.getAttributeValue(ns, "id");
                       helptext = parser.getAttributeResourceValue(ns, "help", -1);
                       
                       if(id == null) {
                           id = "<missing>";
                       }
                   } else if(parser.getName().compareTo("box") == 0) {
                       // A box or move tag before any level start tag finds null lists. The
                       // exception reaches the catch below, which finishes the activity.
                       boxes.add(new State.Box(parser.getAttributeIntValue(ns, "x", -1),
                                               parser.getAttributeIntValue(ns, "y", -1),
                                               parser.getAttributeIntValue(ns, "type", -1)));
                   } else if(parser.getName().equals("move")) {
                       moves.add(new Hint(parser.getAttributeIntValue(ns, "x", -1),
                                                parser.getAttributeIntValue(ns, "y", -1),
                                                parser.getAttributeBooleanValue(ns, "up", false)));
                   }
               } else if (type == XmlPullParser.END_TAG) {
                  if(parser.getName().compareTo("level") == 0) {
                      // The Turn is sized to the box count, and the boxes are copied into its
                      // array in the order their tags appeared.
                      State.Turn initialTurn = new State.Turn(boxes.size());
                      boxes.toArray(initialTurn.boxes);
                      LevelData newLevel = new LevelData(initialTurn, goal, id, helptext, moves);
                      levels.add(newLevel);
                      boxes = null;
                  }
               }
               type = parser.next();
           }
           
           // The assignment is reached only after the document ends, so a partly parsed list is
           // never published.
           this.levels = levels;
           
           gameView.setBackgroundResource(HomeActivity.setBackgrounds[setNumber - 1]);
        } catch(Exception e){
           e.printStackTrace();
           finish();
        }
        
        // Setup hint button
        hintButton = (Button)findViewById(R.id.hint);
        hintButton.setOnClickListener(new HintClickListener(this));
        
        SharedPreferences sp = this.getSharedPreferences("SideUpPrefs", MODE_PRIVATE);
        // Used hints are a persisted counter, so they carry over across levels and launches.
        hintsUsed = sp.getInt("hused", 0);
        
        // Setup Google Play handlers
        final Handler handler = new Handler();
        // The Handler is created on the thread running onCreate, and the observer receives it.
        BillingObserver observer = new BillingObserver(this, handler);
        
        billingService = new BillingService();
        billingService.setContext(this);
        
        // The total is counted from stored purchases before the observer is registered with
        // BillingObserverRegistry.
        refreshHintsTotal();
        
        BillingObserverRegistry.register(observer);
        
        // billingSupported is left false when the service reports no billing, and true otherwise.
        if(!billingService.isBillingSupported()) {
            com.apsalar.sdk.c.a("Billing Not Supported");
            billingSupported = false;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids -1 to -5 are fixed dialogs. Any other id is used as an image resource in the help
        // tip dialog.
        final AlertDialog dialog;
        switch(id) {
        case -3: // Hint store
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.hint_dialog, null);
                
                // Kept as fields because onPrepareDialog rewrites this text and button each time
                // the dialog is shown, while the platform builds the dialog for an id only once.
                totalHintsText = (TextView)layout.findViewById(R.id.total_hints);
                totalHintsText.setTypeface(font);
                
                TextView levelHintsText = (TextView)layout.findViewById(R.id.level_hints);
                levelHintsText.setTypeface(font);
                
                Button buy5 = (Button)layout.findViewById(R.id.buy_button_5);
                buy5.setTypeface(font);
                
                Button buy15 = (Button)layout.findViewById(R.id.buy_button_15);
                buy15.setTypeface(font);
                
                useHintButton = (Button)layout.findViewById(R.id.use_button);
                useHintButton.setTypeface(font);
                
                Button removeButton = (Button)layout.findViewById(R.id.hint_remove);
                removeButton.setTypeface(font);
                
                builder.setView(layout);
                
                /* Wait to fill in all click handlers until onPrepareDialog,
                 * since we need to re-fill the dialog with new data
                 * if it changes */
                
                dialog = builder.create();
            }
        break;
        
        case -4: // Verify that the user really wants to clear the hints
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您确定要清除这个关卡的提示吗?")
                   .setPositiveButton("是", new ClearHintsConfirmListener(this))
                   .setNegativeButton("否", new ClearHintsCancelListener(this));
            dialog = builder.create();
            break;

        case -5:
            // Market is inaccessible
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setMessage("谷歌市场检测到您的计费服务被禁用，请检查您的网络链接?..")
                    .setTitle("错误")
                    .setCancelable(false)
                    .setNeutralButton(android.R.string.ok, null);
            dialog = builder2.create();
        break;
            
        case -1: // How-to-play help
            String[] howToTips = {
                    "拖着箱子可以在周围任意移动",
                    "你可以交换箱子",
                    "你可以往下扔箱子",
                    "三个以上箱子在一排会消失",
                    "你的目标是消除所有箱子",
                    "每个关卡你移动箱子的次数有限"
            };
            // Prefixes each tip with "- " and puts a newline between tips, with none after the
            // last.
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < howToTips.length; i++) {
                sb.append("- ");
                sb.append(howToTips[i]);
                if(i != howToTips.length - 1) {
                    sb.append('\n');
                }
            }
            
            AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
            builder3.setMessage(sb.toString())
                    .setTitle("帮助")
                    .setCancelable(false)
                    .setNeutralButton(android.R.string.ok, null);
            dialog = builder3.create();
        break;
            
        case -2: // Back to menu
            AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
            builder4.setMessage("返回关卡菜单?")
                   .setPositiveButton("是", new BackToMenuConfirmListener(this))
                   .setNegativeButton("否", new BackToMenuCancelListener(this));
            dialog = builder4.create();
        break;
            
        default: // Specific help tip
            AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.help_dialog, null);
            
            ImageView im = (ImageView)view.findViewById(R.id.help_dialog_view);
            // The dialog id itself is passed as the image resource for the tip.
            im.setImageResource(id);
            
            builder5.setView(view);
            dialog = builder5.create();
            // The OK listener needs the dialog object, so it is attached only after
            // builder5.create().
            view.findViewById(R.id.help_dialog_ok).setOnClickListener(new HelpDialogOkListener(this, dialog));
        
            break;
        }
        
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater(); 
        inflater.inflate(R.menu.level, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // The billing service is released after super.onDestroy.
        super.onDestroy();
        billingService.release();
    }
        
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is always consumed. At the start of a level it asks before leaving; otherwise it
        // calls undo, the same as the undo menu item, instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When isAtStart reports true, the back-to-menu dialog asks before leaving. Otherwise
            // each back press calls gameView.undo.
            if(gameView.isAtStart()) {
                showDialog(-2); // Back to menu
            } else {
                gameView.undo();
            }
            return true;
        }
        
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        SharedPreferences settings = getSharedPreferences("SideUpPrefs", MODE_PRIVATE);
        switch (item.getItemId()) {
            case R.id.menu_music:
                
               com.apsalar.sdk.c.a("Menu Music", "Screen", "Level");
                
                // Same toggle as the home screen: the check flips, SoundManager follows, and the
                // choice is committed under the shared key.
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.context_music_on : R.drawable.context_music_off);
                SoundManager.getInstance().setMusicOn(item.isChecked());
                {
                   final Editor editPrefs = settings.edit();
                   editPrefs.putBoolean("soundOn", item.isChecked());
                   editPrefs.commit();
                }
                break;
            case R.id.menu_effects:
               
               com.apsalar.sdk.c.a("Menu Effects", "Screen", "Level");
                
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.context_effects_on : R.drawable.context_effects_off);
                SoundManager.getInstance().setEffectsOn(item.isChecked());
                {
                   final Editor editPrefs = settings.edit();
                   editPrefs.putBoolean("effectsOn", item.isChecked());
                   editPrefs.commit();
                }
                break;
            case R.id.menu_back:
               
               com.apsalar.sdk.c.a("Menu Exit", "Screen", "Level");
                
               finish();
                break;
            case R.id.menu_undo:
               
               com.apsalar.sdk.c.a("Menu Undo", "Screen", "Level");
                
               gameView.undo();
               break;
            case R.id.menu_reset:
               
               com.apsalar.sdk.c.a("Menu Reset", "Screen", "Level");
                
               gameView.reset();
               break;
            case R.id.menu_help:
               com.apsalar.sdk.c.a("Menu Help", "Screen", "Level");
               
               showDialog(-1); // Help dialog
               break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        
        return ret;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if(id == -3) // Buy hints: configure dialog each time
        {
            assert totalHintsText != null;
            assert useHintButton != null;
            
            // Example: hintsTotal 20 and hintsUsed 18 give 2 remaining.
            int hintsRemaining = hintsTotal - hintsUsed;
            totalHintsText.setText(String.format("您有 %d 个提示", hintsRemaining, hintsRemaining != 1 ? "s" : ""));
            
            TextView levelHintsText = (TextView)dialog.findViewById(R.id.level_hints);
            levelHintsText.setText(String.format("%d 提示已使用", gameView.hintLimit, gameView.hintLimit != 1 ? "s" : ""));
            
            Button removeButton = (Button)dialog.findViewById(R.id.hint_remove);
            // The remove button appears only when this level has at least one hint applied
            // (hintLimit above 0).
            removeButton.setVisibility(gameView.hintLimit > 0 ? View.VISIBLE : View.GONE);
            
            // Show the use button only while hints remain and not every turn is hinted yet
            final boolean displayUse = (hintsRemaining > 0 && gameView.hintLimit < gameView.maxTurns); 
            // Example: with hintLimit 3 and maxTurns 3, the use button stays hidden even if hints
            // remain.
            useHintButton.setVisibility(displayUse ? View.VISIBLE : View.GONE);
           
            // New listeners are attached every time the dialog is shown, each bound to this dialog
            // instance.
            dialog.findViewById(R.id.buy_button_5).setOnClickListener(new BuyHints5Listener(this, dialog));
            dialog.findViewById(R.id.buy_button_15).setOnClickListener(new BuyHints15Listener(this, dialog));
            useHintButton.setOnClickListener(new UseHintListener(this, dialog));
            removeButton.setOnClickListener(new RemoveHintsListener(this, dialog));
        }
        
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        MenuItem musicItem = menu.findItem(R.id.menu_music);
        if(musicItem != null) {
            if(SoundManager.getInstance().isMusicOn()) {
                musicItem.setChecked(true);
                musicItem.setIcon(R.drawable.context_music_on);
            } else {
                musicItem.setChecked(false);
                musicItem.setIcon(R.drawable.context_music_off);
            }
        }
        
        MenuItem effectsItem = menu.findItem(R.id.menu_effects);
        if(effectsItem != null) {
            if(SoundManager.getInstance().isEffectsOn()) {
                effectsItem.setChecked(true);
                effectsItem.setIcon(R.drawable.context_effects_on);
            } else {
                effectsItem.setChecked(false);
                effectsItem.setIcon(R.drawable.context_effects_off);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);  
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under the same keys onCreate reads back, so a recreated activity reloads the same
        // level and set.
        bundle.putString("level", levelId);
        bundle.putInt("set", setNumber);
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Starts music from where user left off
        SoundManager man = SoundManager.initInstance(getApplication());
        man.resumeMusic();
        
        // Load the level
        loadLevel();
    }
    
    @Override
    protected void onStop() {
        // Pause playback of music
        SoundManager.getInstance().pauseMusic();
        super.onStop();
    }
}

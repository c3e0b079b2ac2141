/*
 * Shows one of eight level sets as a grid of levels read from the SQLite "Levels" table, with the
 * set's city name and background picture. The current set number comes from the saved state or the
 * launching intent under "setActive", selects the rows whose Pack column matches it, and is saved
 * back under the same key. Left and right buttons get listeners built with this activity, and
 * showSet hides each arrow at its end of the range. The menu toggles music and effects through
 * SoundManager and stores each choice in the "SideUpPrefs" preferences. Music resumes in onStart
 * and pauses in onStop, and the grid's cursor is re-queried on restart and dropped on destroy.
 */
package ua.jalvinix.pushbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

/**
 * @brief Level set and level chooser
 */
public class HomeActivity extends Activity
{
    /**
     * Created in onCreate only after the first showSet call. That is why that call passes false:
     * reloadLevels needs both this helper and levelAdapter.
     */
    private LevelDbHelper dbHelper;

    /**
     * Indexed by set number minus one, so set 3 reads index 2. It must stay in step with
     * setBackgrounds, which LevelActivity also reads by the same index.
     */
    public static final String[] cityNames = { "波士顿", "大阪", "汉堡", "鹿特丹", "伦敦", "上海", "北极", "巴黎" };
    public static final int[] setBackgrounds = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
                                          R.drawable.rotterdam, R.drawable.london,
                                          R.drawable.shanghai, R.drawable.northpole, R.drawable.paris };

    private GridView levelGrid;
    private LevelGridAdapter levelAdapter;

    private Button leftButton;
    private Button rightButton;
    private TextView setNameText;
    
    static
    {
        // Verify there is one name and one background for each of the 8 level sets
        assert cityNames.length == 8;
        assert setBackgrounds.length == 8;
    }
  
    /**
     * One-based set number. It is also the Pack value in every grid query and the value saved
     * under "setActive".
     */
    int currentSet = 1;
    
    // Reload all levels in the current set from the db
    private void reloadLevels()
    {
        // Runs the same query as onCreate for the current set, ordered by _id. The adapter takes
        // the new cursor, and the database handle is closed right away.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("Levels", null, "Pack = ?",
                new String[] { Integer.toString(currentSet) }, null, null, "_id");
    
        levelAdapter.changeCursor(cursor);      
        // Forces the grid's existing cells to rebind against the new cursor, not just the newly
        // scrolled ones.
        levelGrid.invalidateViews();
        db.close();
    }
    
    /**
     * Sets the label, background and arrow visibility for set n, and re-queries the grid only when
     * reloadSet is true. It must not be called with true before onCreate has built dbHelper and
     * levelAdapter.
     */
    final void showSet(int n, boolean reloadSet) {
        assert setBackgrounds.length == 8;
        
        // A set of 0 is not valid, fall back to the first set
        if(n == 0) {
            // Bundle.getInt returns 0 for a missing key, so a saved state or intent without
            // "setActive" lands here and shows set 1.
            Log.w(getClass().getName(), "reloadSet is not allowed for 0");
            n = 1;
        }
        currentSet = n;
        
        final View backgroundView = findViewById(R.id.home_back);
        // An out-of-range value such as 9 is still stored in currentSet. It only logs an error,
        // keeps the previous label and background, and then shows both arrows.
        if(currentSet > 0 && currentSet <= 8) {
            setNameText.setText(cityNames[currentSet - 1]);
            backgroundView.setBackgroundResource(setBackgrounds[currentSet - 1]);
        } else {
            Log.e(getClass().getName(), "Unknown set");
        }
        
        // Set 1 hides the left arrow and set 8 hides the right arrow, so the buttons never offer a
        // set outside 1 to 8.
        leftButton.setVisibility(currentSet == 1 ? View.INVISIBLE : View.VISIBLE);
        this.rightButton.setVisibility(currentSet == 8 ? View.INVISIBLE : View.VISIBLE);
        
        if(reloadSet) {
            reloadLevels();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.home_layout);
        
        // Setup button callbacks
        leftButton = (Button)findViewById(R.id.left_button);
        leftButton.setOnClickListener(new HomeLeftClickListener(this));
        
        rightButton = (Button)findViewById(R.id.right_button);
        rightButton.setOnClickListener(new HomeRightClickListener(this));
        
        // Variable-width font
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/script1tooncasualnormal.ttf");
            
        TextView textView = (TextView)findViewById(R.id.pick_level);
        textView.setTypeface(font);
        
        setNameText = (TextView)findViewById(R.id.set_name);
        setNameText.setTypeface(font);
        
        // Restore last set played on restart
        Bundle toRestore = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        showSet(toRestore.getInt("setActive"), false);
        
        // Setup level grid
        dbHelper = new LevelDbHelper(this);
        levelGrid = (GridView)this.findViewById(R.id.levels);
        
        // Builds the first grid cursor for currentSet here because the adapter does not exist yet
        // when showSet runs above.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.query("Levels", null, "Pack = ?",
                new String[] { Integer.toString(currentSet) }, null, null, "_id");
    
        levelAdapter = new LevelGridAdapter(this, this, cursor, font);
        levelGrid.setAdapter(levelAdapter);
        db.close();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater(); 
        inflater.inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The same preferences file and keys as LevelActivity, so a toggle made on either screen
        // is read back as one setting.
        SharedPreferences settings = getSharedPreferences("SideUpPrefs", MODE_PRIVATE);
        switch (item.getItemId()) {
            case R.id.home_menu_music:
               
                com.apsalar.sdk.c.a("Menu Music", "Screen", "Level");
                
                // The new state is the opposite of the current check mark. It is applied to
                // SoundManager and then written synchronously with commit.
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.context_music_on : R.drawable.context_music_off);
                SoundManager.getInstance().setMusicOn(item.isChecked());
                {
                   final Editor editPrefs = settings.edit();
                   editPrefs.putBoolean("soundOn", item.isChecked());
                   editPrefs.commit();
                }
                break;  
            case R.id.home_menu_effects:
               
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
            case R.id.home_menu_quit:
               
                com.apsalar.sdk.c.a("Menu Exit", "Screen", "Level");
                
                finish();
                break;          
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the inflated menu has no such item, and that item is then
        // skipped.
        MenuItem musicItem = menu.findItem(R.id.home_menu_music);
        if(musicItem != null) {
            if(SoundManager.getInstance().isMusicOn()) {
                musicItem.setChecked(true);
                musicItem.setIcon(R.drawable.context_music_on);
            } else {
                musicItem.setChecked(false);
                musicItem.setIcon(R.drawable.context_music_off);
            }
        }
        
        MenuItem effectsItem = menu.findItem(R.id.home_menu_effects);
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
    
    // Re-sync the level grid when coming back to this activity
    @Override
    protected void onRestart() {
        // Re-queries on every restart, so rows changed while this activity was stopped show up in
        // the grid.
        reloadLevels();
        super.onRestart();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save set # for when activity is restored
        outState.putInt("setActive", currentSet);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Unpause the music - it will resume from where it was left off
        SoundManager man = SoundManager.initInstance(getApplication());
        man.resumeMusic();
    }
    
    @Override
    protected void onDestroy() {
        // Closes the grid's cursor and the database that the grid reads from
        levelAdapter.changeCursor(null);
        dbHelper.close();
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        // Pause playback of music
        SoundManager.getInstance().pauseMusic();
        super.onStop();
    }
}

/*
 * Edits one row of the streams table through a form of address, port, type, user, password, mount
 * and secure flag. onCreate reads the request extra: 2 creates a new stream for the given
 * webradio_id, and any other value becomes edit mode 3, which loads the row named by stream_id.
 * The type spinner position drives updateFieldVisibility, both when a row is loaded and through
 * StreamTypeSpinnerListener. Saving validates the form, then inserts or updates and reports result
 * 5; cancel and back report 4.
 */
package gr.nortato.android.webradiostats.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.data.StatsDatabase;

/*
 * This activity creates a new stream or edits an existing one, with its
 * properties like address, port, etc.
 */
public class AddNewStream extends SherlockFragmentActivity {

	private EditText addressField;
    private EditText portField;
    private Spinner typeSpinner;
    private CheckBox secureCheckBox;
    private EditText usernameField;
    private EditText passwordField;
    private EditText mountField;
    /**
     * streamId selects the row to load and update in edit mode, while webradioId is written into
     * every saved row as its parent.
     */
    private long streamId;
    private long webradioId;
    private StatsDatabase dbHelper;
    /**
     * 2 means saveStream inserts, 3 means it updates the row streamId; onCreate sets it from the
     * request extra.
     */
    private int mode;

	public AddNewStream() {
		this.addressField = null;
		this.portField = null;
		this.typeSpinner = null;
		this.secureCheckBox = null;
		this.usernameField = null;
		this.passwordField = null;
		this.mountField = null;
		this.streamId = 0;
		this.webradioId = 0;
		this.dbHelper = null;
		this.mode = 0;
	}

	/**
	 * Changes the visibility of each field of the GUI based on the selected 
	 * stream type.
	 * 
	 * @param streamType represents the selected stream type, as listed in the 
	 * stream type spinner of this activity.
	 */
	final void updateFieldVisibility(int streamType) {
		
		// The type is the spinner position, which is also the stream_type value stored in the
		// database. Type 2 shows the mount point and username fields. Type 1 reuses the mount
		// field with an SID hint. Type 0 and any unknown value hide both fields.
		switch(streamType) {
		case 2:
			this.mountField.setVisibility(View.VISIBLE);
			this.usernameField.setVisibility(View.VISIBLE);
			this.mountField.setHint(R.string.mountpoint);
			break;

		case 1:
			this.mountField.setVisibility(View.VISIBLE);
			this.usernameField.setVisibility(View.GONE);
			this.mountField.setHint(R.string.sid);
			break;

		case 0:
		default:
			this.mountField.setVisibility(View.GONE);
			this.usernameField.setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * Loads the existing stream from the database into the GUI for editing.
	 */
	private void loadStream() {

		// Opened and closed within this method, so no connection stays open after loading.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		String[] columns = { "address", 
				"stream_type", "port", 
				"user", "pass",
				"mount", "secure" };

		Cursor cursor = db.query("streams", 
				columns, "_id = ?", 
				new String[] { Long.toString(this.streamId) }, 
				null, null, null);

		// The query filters on the primary key, so the form is filled from the single first row.
		cursor.moveToFirst();

		int streamType = cursor.getInt(cursor.getColumnIndex(
                "stream_type"));
        
        // Visibility is applied directly here because onCreate attaches the spinner listener only
        // after this method returns.
        this.updateFieldVisibility(streamType);

        // Mount is restored for types 1 and 2 and user only for type 2, the same fields
        // updateFieldVisibility shows.
        if ((streamType == 2) || (streamType == 1)) {
        	
        	this.mountField.setText(cursor.getString(cursor.getColumnIndex(
                    "mount")));
        	
        	if (streamType == 2) {
        		
                this.usernameField.setText(cursor.getString(cursor.getColumnIndex(
                        "user")));
                
            }
        	
        }
        
        // The stored stream_type doubles as the spinner position.
        this.typeSpinner.setSelection(streamType);
        this.addressField.setText(cursor.getString(cursor.getColumnIndex(
                "address")));
        this.portField.setText(Integer.toString(cursor.getInt(
                cursor.getColumnIndex("port"))));
        this.passwordField.setText(cursor.getString(cursor.getColumnIndex(
                "pass")));

        // secure is stored as 1 or 0; only 1 checks the box, and any other value leaves the box as
        // it is.
        if (cursor.getInt(cursor.getColumnIndex("secure")) == 1) {
            
        	this.secureCheckBox.setChecked(true);
            
        }

        cursor.close();
        db.close();
        
	}
	
	/**
	 * Retrieves data from the GUI and saves them in the database, either as a
	 * new stream or over the edited one.
	 */
	public boolean saveStream() {

		ContentValues values = new ContentValues();
		boolean result = false;
		
		String address = this.addressField.getText().toString();
		String user = this.usernameField.getText().toString();
        String pass = this.passwordField.getText().toString();
        String mount = this.mountField.getText().toString();
        int streamType = this.typeSpinner.getSelectedItemPosition();
        int secure = this.secureCheckBox.isChecked() ? 1 : 0;
        // Validation runs in this order: port, address, mount for types 1 and 2, then user for
        // type 2. The first failure shows a toast and returns false without touching the database.
        int port = 0;

        try {
            
        	// An empty field or text such as "80a" throws NumberFormatException; "8000" gives
        	// 8000.
        	port = Integer.parseInt(this.portField.getText().toString());
        	
        } catch (NumberFormatException e) {
            
        	Toast.makeText(this, R.string.valid_port, Toast.LENGTH_LONG).show();
        	return result;
            
        }

        // An empty address leaves result false and skips the database write.
        if (address.length() == 0) {
            
        	Toast.makeText(this, R.string.valid_address, Toast.LENGTH_LONG).show();
            
        } else {
        	
        	if ((streamType == 2) || (streamType == 1)) {
        		
        		if (mount.length() == 0) {
                    
                	Toast.makeText(this, R.string.valid_mount, Toast.LENGTH_LONG).show();
                	return result;
                    
                }
        		
        		if (streamType == 2) {
                    
                    if (user.length() == 0) {
                        
                    	Toast.makeText(this, R.string.valid_username, 
                    			Toast.LENGTH_LONG).show();
                    	return result;
                        
                    }
        			
                }
        		
        	}
        	
        	// Every column is written whatever the type, so a type 0 stream still stores whatever
        	// user and mount text its hidden fields hold.
        	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            values.put("address", address);
            values.put("stream_type", streamType);
            values.put("port", port);
            values.put("user", user);
            values.put("pass", pass);
            values.put("mount", mount);
            values.put("webradio_id", this.webradioId);
            values.put("secure", secure);

            // Mode 2 adds a new row under webradioId; otherwise the row with id streamId is
            // overwritten.
            if (this.mode == 2) {
            	
            	db.insert("streams", null, values);
            	
            } else {
            	
            	db.update("streams", values, "_id = ?", 
            			new String[] { Long.toString(this.streamId) });
            	
            }
            
            db.close();
            // true tells onOptionsItemSelected to report result 5 and close the activity.
            result = true;
            
        }
        
        return result;
        
	}

	@Override
	public void onBackPressed() {
    	
    	// Result 4 means nothing was saved; AddNewWebradio reloads its list only on 5.
    	this.setResult(4);
    	this.finish();
    	
        super.onBackPressed();
        
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_new_stream);
		
		this.dbHelper = new StatsDatabase(this);
		this.addressField = (EditText) findViewById(R.id.activity_add_new_stream_address);
        this.portField = (EditText) findViewById(R.id.activity_add_new_stream_port);
        this.usernameField = (EditText) findViewById(R.id.activity_add_new_stream_username);
        this.passwordField = (EditText) findViewById(R.id.activity_add_new_stream_password);
        this.mountField = (EditText) findViewById(R.id.activity_add_new_stream_mount);
        this.typeSpinner = (Spinner) findViewById(R.id.activity_add_new_stream_spinner);
        this.secureCheckBox = (CheckBox) findViewById(R.id.activity_add_new_stream_secure);
		
		Intent intent = this.getIntent();
        
        // finish only schedules closing, so the lines below still run, and getLongExtra then falls
        // back to 0.
        if (!intent.hasExtra("webradio_id")) {
        	
        	this.finish();
        	
        }
        
        this.webradioId = intent.getLongExtra("webradio_id", 0);

        // A missing request extra means add mode.
        this.mode = intent.getIntExtra("request", 2);

        if (this.mode == 2) {
        	
            this.mode = 2;
            this.updateFieldVisibility(0);
            this.typeSpinner.setSelection(0);
            this.setTitle(R.string.addnewstream);
            
        } else {
        	
            if (!intent.hasExtra("stream_id")) {
            	
            	this.finish();
            	
            }
            
            // Any request value other than 2 is normalised to 3, the update branch that saveStream
            // takes.
            this.mode = 3;
            this.streamId = intent.getLongExtra("stream_id", 0);
            this.setTitle(R.string.editstream);
            this.loadStream();
            
        }

        // Attached last, after loadStream or the add branch has already set the spinner position
        // and field visibility.
        this.typeSpinner.setOnItemSelectedListener(new StreamTypeSpinnerListener(this));
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.activity_add_new_stream, menu);
		
	    return true;
	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
	    boolean handled = true;
	    
	    switch (menuItem.getItemId()) {
        
	    case R.id.action_save:
	    	
	    	// On a validation failure saveStream has already shown a toast, and the activity stays
	    	// open.
	    	if (this.saveStream()) {
	    		
	    		this.setResult(5);
	    		this.finish();
	    		
        	}
            
            break;
        
	    case R.id.action_cancel:
	    	
	    	this.setResult(4);
	    	this.finish();
        
	    	break;
			
	default:
		
	    handled = super.onOptionsItemSelected(menuItem);
	    break;
	    
	}
	    
	return handled;
	
	}

}

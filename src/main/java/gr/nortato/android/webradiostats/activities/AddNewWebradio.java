/*
 * Lets the user name a webradio and manage its streams, writing the webradios table and listing
 * its rows from the streams table. The request extra chooses add mode 2 or edit mode 3, and
 * AddWebradioClickListener switches add mode to edit mode once it has inserted the row. Tapping a
 * stream row calls onAction, which opens AddNewStream for editing or shows a delete dialog; any
 * child result of 5 reloads the list. Saving checks the name, then inserts or updates and reports
 * 5. Cancel and back report 4 and remove a row that was inserted early.
 */
package gr.nortato.android.webradiostats.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.adapters.ItemActionListener;
import gr.nortato.android.webradiostats.adapters.WebradioCursorAdapter;
import gr.nortato.android.webradiostats.adapters.WebradioItem;
import gr.nortato.android.webradiostats.data.StatsDatabase;

/**
 * Adds or edits a webradio and lists its streams. In add mode the add-stream button writes the row
 * early so that streams can reference its id. deleteOnCancel then marks that row for deletion if
 * the user cancels or goes back.
 */
public class AddNewWebradio extends SherlockFragmentActivity implements ItemActionListener {
	
	Button addButton;
	private EditText nameEditText;
    private ListView webradioList;
	long webradioId;
	/**
	 * 2 means add (insert on save) and 3 means edit (update the row webradioId); the add-button
	 * listener also changes it from 2 to 3.
	 */
	int mode;
	/**
	 * The value that insertWebradio writes and that the save checks test; loadStreams sets it from
	 * the database.
	 */
	String name;
	StatsDatabase dbHelper;
	private WebradioCursorAdapter adapter;
	boolean deleteOnCancel;
	/**
	 * The name last loaded or inserted; save compares the edit field against it to decide whether
	 * a uniqueness check is needed.
	 */
	String originalName;
	private View.OnClickListener clickListener;
	
	public AddNewWebradio() {
		this.addButton = null;
		this.nameEditText = null;
		this.webradioList = null;
		this.webradioId = 0;
		this.mode = 0;
		this.name = "";
		this.dbHelper = null;
		this.adapter = null;
		this.deleteOnCancel = false;
		this.originalName = "";
		this.clickListener = new AddWebradioClickListener(this); 
	}
	
	/**
     * Writes the webradio into the database, as a new row when adding or over
     * the existing row when editing.
     * 
     * @return The ID of the newly inserted row, 0 when editing.
     */
    final long insertWebradio() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = 0;

        ContentValues values = new ContentValues();
        values.put("name", this.name);

        // db.insert returns the new row id, or -1 on failure, and the update path returns 0. Save
        // ignores this value; the add button stores it as webradioId.
        if (this.mode == 2) {
        	
            rowId = db.insert("webradios", null, values);
            
        } else if (this.mode == 3) {
        	
            db.update("webradios", values, "_id = ?", 
            		new String[] { Long.toString(this.webradioId) });
            
        }

        db.close();
		return rowId;
		
	}
	
	/**
     * 
     * Loads and fills the available streams for this webradio (Cursor).
     * 
     * @param   id      The ID of the webradio.
     * 
     */
	void loadStreams(long id) {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// address is aliased to name, so stream rows expose the same _id and name pair that the
		// list adapter receives.
		String query = "SELECT _id, address AS name FROM streams WHERE " +
		"webradio_id=? ORDER BY address ASC";

		Cursor cursor = db.rawQuery(query, new String[] { 
				Long.toString(id) });
        // The cursor is handed to the list and is not closed here.
        this.adapter.changeCursor(cursor);
        
		cursor = db.query("webradios", 
				new String[] { "name" }, 
				"_id = ?", 
				new String[] { Long.toString(id) }, 
				null, null, null);

		// If no row matches, or another name has been typed since the last load, name and the edit
		// field keep their current values.
		if (cursor != null) {
			
			if ((cursor.getCount() > 0) && 
					this.originalName.equals(this.nameEditText.getText().toString())) {
				
				cursor.moveToFirst();
				
				this.name = cursor.getString(
						cursor.getColumnIndex("name"));
				
				this.nameEditText.setText(this.name);
        		this.originalName = this.name;
        		
			}
			
			cursor.close();
			
		}

        // The database stays open, because the list reads the adapter's cursor from it. onDestroy
        // closes both.
        
	}

	/**
     * Checks if the name provided is available to be used.
     *
     * @param name The name provided.
     * 
     * @return 'true' if name is available, 'false' otherwise.
     */
	boolean isNameAvailable(String name) {
		
		boolean result = true;
		
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();

		// This is an exact match on name, so any existing row with that name makes it unavailable.
		Cursor cursor = db.query("webradios", 
				new String[] { "_id" }, 
				"name = ?", new String[] { name }, 
				null, null, null);

		// A null cursor counts as available.
		if (cursor == null) {
			
			result = true;
			db.close();
			
		} else if (cursor.getCount() > 0) {
			
			cursor.moveToFirst();
			cursor.close();
			db.close();
			result = false;
			
		} else {
			
			cursor.close();
			db.close();
			result = true;
			
		}

		return result;

	}
	
	@Override
	public void onAction(int mode, WebradioItem item) {
		
		// Mode 1 asks to confirm a deletion; any other mode opens the tapped stream for editing
		// with request code 1.
		if (mode == 1) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final long id = item.id;
            
			builder.setMessage(new StringBuffer()
                	.append(this.getText(R.string.dialog_deletion))
					.append(item.name)
					.append(" ?").toString());
			builder.setCancelable(false);
			builder.setNegativeButton(android.R.string.no, null);
			// On yes, the listener deletes the stream with this id and reloads the list.
			builder.setPositiveButton(android.R.string.yes, 
					new DeleteWebradioListener(AddNewWebradio.this, id));
			
			AlertDialog alert = builder.create();
			alert.show();
            
		} else {
			
			Intent intent = new Intent(this, AddNewStream.class);
			// Request 3 puts AddNewStream in edit mode for item.id, under this webradio.
			intent.putExtra("request", 3);
			intent.putExtra("stream_id", item.id);
			intent.putExtra("webradio_id", this.webradioId);
			this.startActivityForResult(intent, 1);
            
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, 
	    Intent data) {

	    // Request codes 1 (edit stream) and 2 (new stream) are handled alike: only a saved result
	    // of 5 reloads the list.
	    if (resultCode == 5) {
	        
	    	this.loadStreams(this.webradioId);
	    	
	    }
	    
	}
	
	@Override
	public void onBackPressed() {
    	
    	// A row inserted early by the add button is removed when the user leaves without saving.
    	if (this.deleteOnCancel) {
			
    		this.dbHelper.deleteWebradio(this.webradioId);
    		this.deleteOnCancel = false;
			
		}
    	
        super.onBackPressed();
        
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_new_webradio);
        
        this.dbHelper = new StatsDatabase(this);
        this.adapter = new WebradioCursorAdapter(this, null, this); 
        
        Intent intent = this.getIntent();
        this.mode = intent.getIntExtra("request", 2);

        // Any request other than 2 becomes edit mode 3.
        if (this.mode != 2) {
        	
        	if (!intent.hasExtra("webradio_id")) {
        		
                this.finish();
                
            }
        	
            this.mode = 3;

            this.webradioId = intent.getLongExtra("webradio_id", 0);
            this.setTitle(R.string.title_activity_edit_webradio);
            
        } else {
        	
            this.mode = 2;
            
            this.setTitle(R.string.title_activity_add_new_webradio);
            
        }

        this.addButton = (Button) this.findViewById(R.id.activity_add_new_webradio_buttonnew);
        this.nameEditText = (EditText) this.findViewById(R.id.activity_add_new_webradio_editname);
        this.webradioList = (ListView) this.findViewById(R.id.activity_add_new_webradio_list);

        this.addButton.setOnClickListener(this.clickListener);
        this.nameEditText.addTextChangedListener(new NameTextWatcher(this));
        this.webradioList.setAdapter(this.adapter);

        // In add mode no row exists yet, so there are no streams to list and the add button starts
        // disabled.
        if (this.mode == 2) {
        	
            this.addButton.setEnabled(false);
            
        } else {
        	
            this.addButton.setEnabled(true);
            this.loadStreams(this.webradioId);
            
        }

        // This is the default result, so leaving by any path other than a successful save reports
        // 4.
        this.setResult(4);
        
    }
	
	@Override
	protected void onDestroy() {
		
		// Detaches the list's cursor before the helper closes the database it came from.
		this.adapter.changeCursor(null);
		this.dbHelper.close();
		super.onDestroy();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = this.getSupportMenuInflater();
		// Reuses the stream editor's menu, which provides the save and cancel actions handled
		// below.
		inflater.inflate(R.menu.activity_add_new_stream, menu);
		
	    return true;
	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
	    boolean handled = true;
	    
	    switch (menuItem.getItemId()) {
        
	    case R.id.action_save:
	    	
	    	// originalName is empty in add mode, so any typed name differs; for example "" against
	    	// "Radio" leads to the isNameAvailable check on name.
	    	if (!this.originalName.equals(this.nameEditText.getText().toString())) {
	    		
            	// After the add button has inserted the row, mode is already 3, so this check is
            	// skipped.
            	if ((this.mode == 2) && 
            			!this.isNameAvailable(this.name)) {
            		
            		Toast.makeText(this, R.string.radio_exists, Toast.LENGTH_LONG).show();
            		// break leaves the switch without saving or closing.
            		break;
            		
            	}
        		
        	}
        	
        	if (this.name.length() < 1) {
        		
        		Toast.makeText(this, 
        				this.getText(R.string.toast_enter_valid_name), 
        				Toast.LENGTH_LONG).show();
        		
            } else {
                
            	// In add mode this inserts; after the add button, or in edit mode, it updates the
            	// row webradioId.
            	this.insertWebradio();
                this.setResult(5);
                this.finish();
                
            }
            
            break;
        
	    case R.id.action_cancel:
	    	
	    	if (this.deleteOnCancel) {
            	
	    		this.dbHelper.deleteWebradio(this.webradioId);
            	this.deleteOnCancel = false;
            	
            }
			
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

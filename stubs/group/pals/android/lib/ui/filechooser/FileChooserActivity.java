/*
 * Stand-in for FileChooserActivity of the android-filechooser library, which no registry here
 * serves: only the extras the app uses, and a plain chooser. It lists the folders and the files
 * whose names match _RegexFilenameFilter, from the external storage down; a folder opens, a file
 * is returned in _Results.
 */
package group.pals.android.lib.ui.filechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserActivity extends ListActivity {

	public static final String _MultiSelection = "multiselection";
	public static final String _DoubleTapToChooseFiles = "double_tap_to_choose_files";
	public static final String _RegexFilenameFilter = "regex_filename_filter";
	public static final String _Results = "results";
	public static final String _FilterMode = "filter_mode";
	public static final String _SaveDialog = "save_dialog";

	private File[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(Environment.getExternalStorageDirectory());
	}

	private void open(File folder) {
		// Only the filename filter extra is read; this stub ignores multi-selection, filter mode
		// and save dialog, which the library honours.
		final String regex = getIntent().getStringExtra(_RegexFilenameFilter);
		items = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() || regex == null || file.getName().matches(regex);
			}
		});
		if (items == null)
			items = new File[0];
		Arrays.sort(items);
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++)
			names[i] = items[i].getName() + (items[i].isDirectory() ? "/" : "");
		setTitle(folder.getPath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = items[position];
		if (file.isDirectory()) {
			open(file);
			return;
		}
		ArrayList<File> results = new ArrayList<File>();
		results.add(file);
		setResult(RESULT_OK, new Intent().putExtra(_Results, results));
		finish();
	}
}

package com.galdavio;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

//this activity lists one folder at a time and hands the chosen interface file back to GaldaVio under "FILE_PATH"
public class FileBrowser extends ListActivity
{
	//entries.get(i) is the file behind row i; row 0 is the parent folder (null at the root)
	protected ArrayList<File> entries = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		browseTo( Environment.getExternalStorageDirectory() );
	}

	//list the folder: the "up one level" row first, then its folders and files by name
	protected void browseTo( File dir )
	{
		setTitle( getString( R.string.current_dir, dir.getAbsolutePath() ) );
		entries.clear();
		ArrayList<String> names = new ArrayList<String>();
		entries.add( dir.getParentFile() );
		names.add( getString( R.string.up_one_level ) );
		File[] files = dir.listFiles();
		if ( files != null )
		{
			Arrays.sort( files );
			for ( File file : files )
			{
				entries.add( file );
				names.add( file.isDirectory() ? file.getName() + "/" : file.getName() );
			}
		}
		setListAdapter( new ArrayAdapter<String>( this, R.layout.file_row, names ) );
	}

	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
		File chosen = entries.get( position );
		if ( chosen == null )
			return;
		if ( chosen.isDirectory() )
			browseTo( chosen );
		else
		{
			Intent result = new Intent();
			result.putExtra( "FILE_PATH", chosen.getAbsolutePath() );
			this.setResult( Activity.RESULT_OK, result );
			this.finish();
		}
	}
}

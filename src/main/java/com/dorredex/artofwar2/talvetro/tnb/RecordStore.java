/*
 * Emulates a record store with app-private Android files. A header file, named after the store
 * plus EXT, holds one int: the highest record id handed out so far. Each record is kept as raw
 * bytes in its own file, named store_id plus EXT. addRecord writes the record file and then
 * rewrites the header, while deleteRecordStore reads the header to find which files to remove.
 * AppCtrl.context must be set before any call, because every method reaches files through the
 * shared static context.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于替代 javax.microedition.rms中相同名称的类
 */
public class RecordStore {
	
	protected static final String EXT = ".datrms";
	protected String recordStoreName;
	/**
	 * Highest record id issued so far, also returned as the record count; ids start at 1.
	 */
	protected int counter = 0;
	/**
	 * Shared by all stores; each constructor overwrites it with AppCtrl.context.
	 */
	protected static Context context = null;

	protected RecordStore(String recordStoreName, boolean createIfNecessary) throws Exception{
		this.recordStoreName = recordStoreName;
		context = AppCtrl.context;
			try{
				FileInputStream fis = context.openFileInput(recordStoreName+EXT);
				DataInputStream in = new DataInputStream(fis);
				counter = in.readInt();
				in.close();
			}catch(Exception e){
				if(createIfNecessary)
					writeCounter();
			}
	}

	protected void writeCounter()throws IOException{
		FileOutputStream fos = context.openFileOutput(recordStoreName+EXT, Context.MODE_PRIVATE);
		DataOutputStream out = new DataOutputStream(fos);
		out.writeInt(counter);
		out.flush();
		out.close();
	}

	public static RecordStore openRecordStore(String recordStoreName,boolean createIfNecessary)throws RecordStoreException,RecordStoreFullException,RecordStoreNotFoundException{
		RecordStore rs = null;
		try{
			 rs = new RecordStore(recordStoreName,createIfNecessary);
		}catch(Exception e){
			e.printStackTrace();
		}
		return rs;
	}

	public void closeRecordStore(){

	}

	public int getNumRecords(){
		return counter;
	}

	public byte[] getRecord(int id)throws Exception{
		FileInputStream fis = context.openFileInput(recordStoreName+"_"+id+EXT);
		DataInputStream in = new DataInputStream(fis);
		// available() is taken as the whole record length, so an empty file yields a zero-length
		// array.
		byte[] b = new byte[fis.available()];
		in.readFully(b);
		in.close();
		return b;
	}

	public int addRecord(byte[] rec,int offset,int numBytes){
		
		byte[] b = new byte[numBytes];
		System.arraycopy(rec, offset, b, 0, numBytes);
		// Incremented before writing, so with counter 2 the record goes to store_3 and the header
		// becomes 3; write errors are only printed.
		counter++;
		try {
			FileOutputStream fos = context.openFileOutput(recordStoreName+"_"+counter+EXT, Context.MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(fos);
			out.write(b);
			out.flush();
			out.close();
			writeCounter();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return counter;
	}

	public void setRecord(int recordId,byte[] newData,int offset,int numBytes){
		// Only ids above counter are ignored; any other id has its file replaced or created.
		if(recordId>counter) {
			return; 
		}
		byte[] b = new byte[numBytes];
		System.arraycopy(newData, offset, b, 0, numBytes);
		try {
			FileOutputStream fos = context.openFileOutput(recordStoreName+"_"+recordId+EXT, Context.MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(fos);
			out.write(b);
			out.flush();
			out.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteRecordStore(String recordStoreName)throws Exception{
		if(context == null)
			context = AppCtrl.context;
		// If the header cannot be read, counter stays 0 and only the header deletion is attempted.
		int counter=0;
		try{
			FileInputStream fis = context.openFileInput(recordStoreName+EXT);
			DataInputStream in = new DataInputStream(fis);
			counter = in.readInt();
			in.close();
		}catch(Exception e){
			
		}
		// record ids run from 1 to counter, as assigned by addRecord
		for(int i=1;i<=counter;i++){
			try {
				context.deleteFile(recordStoreName+"_"+i+EXT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		context.deleteFile(recordStoreName+EXT);
	}
}

/*
 * Uploads one local file to Dropbox on an AsyncTask background thread, then reports the outcome to
 * a Callback on the UI thread. doInBackground takes two strings, the local path and a name prefix.
 * It stores an upload failure in mException, and onPostExecute reads that field to choose between
 * onError and onUploadComplete. createFolder is a separate helper that uses the client from
 * DropboxClientFactory rather than the one given to the constructor, and it logs failures instead
 * of passing them on.
 */
package com.sybetro.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {
    public void createFolder(String boxId) throws DbxException {

        // Every exception is caught and printed below, so a caller gets no sign of failure even
        // though the method declares DbxException.
        try {
            FolderMetadata metadata = DropboxClientFactory.getClient().files().createFolder(boxId);
            System.out.println(metadata.getName());
        } catch (CreateFolderErrorException err) {
            // A path conflict means a file or folder already exists under that name, and it is
            // only logged.
            if (err.errorValue.isPath() && err.errorValue.getPathValue().isConflict()) {
                System.out.println("Something already exists at the path.");
            } else {
                System.out.print("Some other CreateFolderErrorException occurred...");
                System.out.print(err.toString());
            }
        } catch (Exception e) {
            System.out.print("Some other Exception occurred...");
            System.out.print(e.toString());
        }
    }

    /**
     * onPostExecute calls exactly one of these methods per run of the task, on the UI thread.
     */
    public interface Callback {
        void onUploadComplete(FileMetadata result);
        void onError(Exception e);
    }

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute, which
     * AsyncTask runs only after doInBackground has returned.
     */
    private Exception mException;

    public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        // A stored exception takes precedence. A null result with no stored exception, for
        // instance after the outer catch, gives onError(null).
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        // params[0] is read outside the try, so a missing first element throws from the task. A
        // missing params[1] is caught below and ends in onError(null).
        String localUri = params[0];
        File localFile = new File(localUri);

        try {
            // With prefix "abc" and local file "/sdcard/p.jpg", the upload goes to "/abc---p.jpg"
            // in the Dropbox root.
            String remoteFileName = params[1]+"---"+localFile.getName();

            // Note - this is not ensuring the name is a valid dropbox file name

            try (InputStream inputStream = new FileInputStream(localFile)) {

                // OVERWRITE replaces an existing remote file of the same name instead of failing.
                return mDbxClient.files().uploadBuilder("/" + remoteFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                mException = e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

package com.evdenor.xnapppresales.chat.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file to send in the chat (ChatActivity request 3): lists the folders and files under
 * the app's storage folder; a folder opens, ".." goes back up, a file is returned as the
 * "filePath" extra with RESULT_OK.
 */
public class ChatAttachment extends XnappBaseActivity {

    public File rootFolder;
    public ArrayList<File> entries = new ArrayList<>();
    public ListView fileListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_attachment);
        setupToolbars(false, false, true, true, false, null, null, getString(R.string.Chat_TitleAttachFile));

        fileListView = findViewById(R.id.lvFiles);
        rootFolder = new File(AppConstants.STORAGE_PATH);
        showFolder(rootFolder);

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    Intent data = new Intent();
                    data.putExtra("filePath", file.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Folders first, then files, each by name. Above the root folder a ".." entry leads back up.
     */
    public void showFolder(File folder) {
        try {
            entries.clear();
            ArrayList<String> names = new ArrayList<>();
            if (!folder.equals(rootFolder)) {
                entries.add(folder.getParentFile());
                names.add("..");
            }
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                        ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
                for (File file : files) {
                    entries.add(file);
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
            fileListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            if (headerToolbar != null) {
                headerToolbar.setSubtitle(folder.getAbsolutePath());
            }
        } catch (Exception e) {
            ErrorLogger.logException("showFolder", e, getClass().getSimpleName());
        }
    }
}

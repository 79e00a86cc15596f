/*
 * Builds the messages screen from MainPreferences. onCreate binds a RecyclerView to an adapter
 * over the shared messages list and sends each tap to MessageActivity. onResume refills that same
 * list and notifies the adapter, so the rows follow the current preference state. Each entry's
 * isNew flag comes from the matching dialog preference.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.adapter.MessagesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.Message;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.ArrayList;

/**
 * The list of messages that are due. Each opens MessageActivity with its id; a message is new
 * until MessageActivity clears its dialog flag.
 */
public class MessagesActivity extends BaseActivity {

    /**
     * The adapter gets this instance in onCreate. It stays empty until the first onResume, and is
     * then cleared and refilled in place rather than replaced.
     */
    private final ArrayList<Message> messages = new ArrayList<>();
    private MessagesAdapter mMessagesAdapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_messages;
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_LOCAL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMessagesAdapter = new MessagesAdapter(this, fontBold, fontLight, messages);
        mMessagesAdapter.setOnItemClickListener(new MessagesAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id) {
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                // The id the adapter passes is sent, not the position. Entries are optional, so
                // position 0 can be any of the three messages.
                intent.putExtra("extra_id", id);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mMessagesAdapter);
    }

    /**
     * The list is built again on every resume, so a message read in MessageActivity shows as read.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MainPreferences preferences = MainPreferences.getInstance(this);
        // Cleared first because onResume runs on every return to the screen, and adding again
        // would list each message twice.
        messages.clear();
        if (preferences.isRateMessage()) {
            // The ids 1, 4 and 5 are fixed per message kind, and the order of these checks is the
            // list order.
            messages.add(new Message(1, getString(R.string.rate_dialog_title),
                    getString(R.string.rate_dialog_message),
                    preferences.getIsDialog(MainPreferences.PREF_IS_RATE_DIALOG)));
        }
        if (preferences.isProtectedMessage()) {
            messages.add(new Message(4, getString(R.string.pref_notifications_new_items_title),
                    getString(R.string.pref_notifications_not_working_message_pre),
                    preferences.getIsDialog(MainPreferences.PREF_IS_PROTECTED_DIALOG)));
        }
        // The unlimited check takes the current unlimited state as its argument.
        if (preferences.isUnlimitedMessage(preferences.getIsUnlimited())) {
            messages.add(new Message(5, getString(R.string.drawer_item_pro),
                    getString(R.string.know_more_text),
                    preferences.getIsDialog(MainPreferences.PREF_IS_UNLIMITED_DIALOG)));
        }
        // The list changed in place, so the RecyclerView keeps its old rows until it is told.
        mMessagesAdapter.notifyDataSetChanged();
    }
}

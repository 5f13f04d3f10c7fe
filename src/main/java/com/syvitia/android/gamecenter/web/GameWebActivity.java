package com.syvitia.android.gamecenter.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the game center's web page (GameWebFragment) started by GameCenter.Builder.start with the
 * portal URL and its settings as extras; keys go to the page first, a new start reloads it.
 */
public class GameWebActivity extends AppCompatActivity {
    private GameWebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.view.View.generateViewId());
        setContentView(content);
        fragment = new GameWebFragment();
        fragment.loadArguments(getIntent());
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commitNow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fragment.reloadWithIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in answers the activity; the page's fragment handles it.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return fragment.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}

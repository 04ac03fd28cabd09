package com.google.vrtoolkit.cardboard;

import android.app.Activity;

/**
 * Stands in for the Cardboard SDK's activity (com.google.vrtoolkit.cardboard): it resumes and
 * pauses its CardboardView with itself, and hears the viewer's trigger (a touch on the view).
 */
public class CardboardActivity extends Activity {

    private CardboardView cardboardView;

    /**
     * Only a touch on the view pulls the trigger here; the SDK's activity also hears the viewer's
     * magnet.
     */
    public void setCardboardView(CardboardView cardboardView) {
        this.cardboardView = cardboardView;
        cardboardView.setOnCardboardTriggerListener(new Runnable() {
            @Override
            public void run() {
                onCardboardTrigger();
            }
        });
    }

    public CardboardView getCardboardView() {
        return cardboardView;
    }

    /**
     * Called when the viewer's trigger is pulled.
     */
    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cardboardView != null) {
            cardboardView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (cardboardView != null) {
            cardboardView.onPause();
        }
        super.onPause();
    }
}

/*
 * Reads texts aloud one at a time while highlighting a matching view, by running the
 * TransitionDrawable on that view's background as its text is spoken. The TextToSpeech engine
 * initializes asynchronously; speakAll polls every 160 ms until the init listener sets ready and
 * returns silently once it has set failed. All steps are scheduled on one Handler, so stop can
 * cancel pending ones, and release shuts the engine down.
 */
package com.test.Utils;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import java.util.Locale;

public class SpeechSlideshow {
    private static final String TAG;
    /**
     * Background currently lit; the next step reverses it and stop resets it.
     */
    private TransitionDrawable currentTransition = null;
    /**
     * Set by the init listener; failed and ready are exclusive outcomes and both stay false until
     * init reports.
     */
    private boolean failed = false;
    private Handler handler;
    private boolean ready = false;
    private TextToSpeech tts;
    private View[] views;

    static {
        TAG = "f";
    }

    public SpeechSlideshow(Context context, View view) {
        this(context, new View[]{view});
    }

    public SpeechSlideshow(Context context, View[] views) {
        this.views = views;
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a Looper thread such as the main one.
        this.handler = new Handler();
        this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                // Any status other than ERROR counts as success.
                if (status != TextToSpeech.ERROR) {
                    SpeechSlideshow.this.tts.setLanguage(Locale.ENGLISH);
                    SpeechSlideshow.this.tts.setSpeechRate(0.5f);
                    SpeechSlideshow.this.ready = true;
                    return;
                }
                SpeechSlideshow.this.failed = true;
            }
        });
    }

    public void stop() {
        // Passing null drops every pending step on this handler, including a queued init retry.
        this.handler.removeCallbacksAndMessages(null);
        if (this.currentTransition != null) {
            this.currentTransition.resetTransition();
            this.currentTransition = null;
        }
        this.tts.stop();
    }

    public void speak(String text) {
        speakAll(new String[]{text});
    }

    public void speakAll(final String[] texts) {
        if (this.failed) {
            return;
        }
        if (this.ready) {
            Log.d(TAG, "initialized");
            // Clears any earlier schedule so two runs never interleave.
            stop();
            // Texts and views pair by index and extras on either side are ignored: 3 texts with 2
            // views speak only 2.
            final int texts2Speak = Math.min(this.views.length, texts.length);
            if (texts2Speak != 0) {
                int i = 0;
                // one extra step so the last highlighted view is reversed
                while (i < texts2Speak + 1) {
                    final int index = i;
                    // Step i fires at (i + 1) * 2400 - 800 ms, so 1600, 4000 and 6400 ms for i =
                    // 0, 1, 2, giving each text 2.4 s before the next one cuts it off with
                    // QUEUE_FLUSH.
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            if (SpeechSlideshow.this.currentTransition != null) {
                                SpeechSlideshow.this.currentTransition.reverseTransition(240);
                            }
                            if (index < texts2Speak) {
                                // The cast requires each paired view's background to be a
                                // TransitionDrawable.
                                TransitionDrawable transitionDrawable = (TransitionDrawable) SpeechSlideshow.this.views[index].getBackground();
                                transitionDrawable.startTransition(600);
                                SpeechSlideshow.this.currentTransition = transitionDrawable;
                                SpeechSlideshow.this.tts.speak(texts[index], TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }, (i + 1) * 1200 * 2 - 800);
                    i++;
                }
                return;
            }
            return;
        }
        Log.d(TAG, "not initialized: ");
        this.handler.postDelayed(new Runnable() {
            public void run() {
                SpeechSlideshow.this.speakAll(texts);
            }
        }, 160);
    }

    public void release() {
        // stop has to run while the handler still exists; once it is cleared the instance cannot
        // schedule further steps.
        stop();
        this.handler = null;
        if (this.tts != null) {
            this.tts.shutdown();
        }
    }
}

/*
 * Adapts the public YouTubePlayer interface onto two collaborators: every player call is forwarded
 * to embeddedPlayer, and connectionClient is involved only when the player is shut down. Every
 * forwarded call sits in a try block that rethrows RemoteException as r, so callers never handle a
 * checked exception. The two listener setters wrap the public listener in an anonymous callback
 * object whose methods call the matching listener methods. Shutdown through release() or
 * b(boolean) notifies the embedded player, then the connection client, then calls
 * connectionClient.d().
 */
package com.google.android.youtube.player.a;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

public final class t implements com.google.android.youtube.player.YouTubePlayer {
   /**
    * Only b(boolean) uses this field.
    */
   private com.google.android.youtube.player.a.d connectionClient;
   private com.google.android.youtube.player.a.f embeddedPlayer;

   /**
    * Both arguments go through b_2.a with a "cannot be null" message before being stored, and
    * neither field is assigned anywhere else in this class.
    */
   public t(com.google.android.youtube.player.a.d connectionClient, com.google.android.youtube.player.a.f embeddedPlayer) {
      this.connectionClient = com.google.android.youtube.player.a.b_2.a(connectionClient, "connectionClient cannot be null");
      this.embeddedPlayer = com.google.android.youtube.player.a.b_2.a(embeddedPlayer, "embeddedPlayer cannot be null");
   }

   @Override
   public final void release() {
      // release() is b(true) with the flag fixed.
      this.b(true);
   }

   @Override
   public final void seekToMillis(int milliSeconds) {
      try {
         this.embeddedPlayer.c(milliSeconds);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final void a(Configuration configuration) {
      try {
         this.embeddedPlayer.a(configuration);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   @Override
   public final void setPlaybackEventListener(final com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener listener) {
      try {
         // A null listener is not rejected here, because it is only captured; it would fail with
         // NullPointerException when a callback fires.
         this.embeddedPlayer.a(new h.a_2() {
            @Override
            public final void a() {
               listener.onPlaying();
            }

            @Override
            public final void a(int positionMillis) {
               // The position is passed through unchanged, in milliseconds.
               listener.onSeekTo(positionMillis);
            }

            @Override
            public final void a(boolean buffering) {
               listener.onBuffering(buffering);
            }

            @Override
            public final void b() {
               listener.onPaused();
            }

            @Override
            public final void c() {
               listener.onStopped();
            }
         });
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   @Override
   public final void setPlayerStateChangeListener(final com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener listener) {
      try {
         this.embeddedPlayer.a(new i.a_2() {
            @Override
            public final void a() {
               listener.onLoading();
            }

            @Override
            public final void a(String videoId) {
               listener.onLoaded(videoId);
            }

            @Override
            public final void b() {
               listener.onAdStarted();
            }

            @Override
            public final void b(String errorReason) {
               com.google.android.youtube.player.YouTubePlayer.ErrorReason reason;
               // Names the enum does not know map to UNKNOWN
               try {
                  reason = com.google.android.youtube.player.YouTubePlayer.ErrorReason.valueOf(errorReason);
               } catch (IllegalArgumentException | NullPointerException ex) {
                  reason = com.google.android.youtube.player.YouTubePlayer.ErrorReason.UNKNOWN;
               }
               listener.onError(reason);
            }

            @Override
            public final void c() {
               listener.onVideoStarted();
            }

            @Override
            public final void d() {
               listener.onVideoEnded();
            }
         });
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   @Override
   public final void setPlayerStyle(com.google.android.youtube.player.YouTubePlayer.PlayerStyle style) {
      try {
         // The style crosses as its enum constant name; a null style throws NullPointerException
         // before the remote call, and only RemoteException is caught.
         this.embeddedPlayer.a(style.name());
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   @Override
   public final void loadVideo(String videoId) {
      // Loading without an offset is the two-argument form with a start time of 0 ms.
      this.a(videoId, 0);
   }

   /**
    * The start offset in milliseconds goes to embeddedPlayer.b together with the video id.
    */
   public final void a(String videoId, int timeMillis) {
      try {
         this.embeddedPlayer.b(videoId, timeMillis);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   @Override
   public final void setFullscreen(boolean fullscreen) {
      try {
         this.embeddedPlayer.b(fullscreen);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final boolean a(int keyCode, KeyEvent event) {
      try {
         // The boolean from the embedded player is returned unchanged to the caller.
         return this.embeddedPlayer.a(keyCode, event);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final boolean a(Bundle bundle) {
      try {
         return this.embeddedPlayer.a(bundle);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final View b() {
      try {
         // The object from s() is passed through w.a and then cast to View; a failed cast
         // propagates as ClassCastException because only RemoteException is caught.
         return (View)w.a(this.embeddedPlayer.s());
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   /**
    * Both remote calls share one try block, so if the embedded player throws, the connection
    * client is never told and the exception leaves before d() runs.
    */
   public final void b(boolean finishing) {
      try {
         this.embeddedPlayer.a(finishing);
         this.connectionClient.a(finishing);
      } catch (RemoteException ex) {
         throw new r(ex);
      }

      // This call sits outside the try block, so it runs only after both remote calls succeed.
      this.connectionClient.d();
   }

   public final boolean b(int keyCode, KeyEvent event) {
      try {
         return this.embeddedPlayer.b(keyCode, event);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   /**
    * Each no-argument method from here down forwards to a single embedded player method: c to m, d
    * to n, e to o, f to p, g to q and h to l.
    */
   public final void c() {
      try {
         this.embeddedPlayer.m();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final void c(boolean enabled) {
      try {
         // The flag goes to embeddedPlayer.e as given.
         this.embeddedPlayer.e(enabled);
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final void d() {
      try {
         this.embeddedPlayer.n();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final void e() {
      try {
         this.embeddedPlayer.o();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final void f() {
      try {
         this.embeddedPlayer.p();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final void g() {
      try {
         this.embeddedPlayer.q();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   /**
    * Like the methods above, this adds nothing beyond rethrowing RemoteException as r.
    */
   public final void h() {
      try {
         this.embeddedPlayer.l();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }

   public final Bundle i() {
      try {
         // The Bundle comes back as the embedded player returned it; no copy is made here.
         return this.embeddedPlayer.r();
      } catch (RemoteException ex) {
         throw new r(ex);
      }
   }
}

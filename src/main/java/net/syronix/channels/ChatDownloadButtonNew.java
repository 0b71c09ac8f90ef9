/*
 * Shows attachment download status through an inflated layout holding a container, a circular
 * progress indicator and two icons, with the container hidden at first. setState applies the
 * progress value first and then, depending on the state, shows the not-downloaded icon, shows the
 * indicator with its icon, or hides the whole container. DownloadState is a small value holding a
 * State and a progress, built through three factory methods or two constructors.
 */
package net.syronix.channels;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.progressindicator.CircularProgressIndicator;


/**
 * Attachment file icon view attached to the top of the image
 */
public class ChatDownloadButtonNew extends FrameLayout {
   
   private FrameLayout container;
   private CircularProgressIndicator progressIndicator;
   private ImageView    notDownloadedIcon;
   private ImageView    progressIcon;
   
   public static class DownloadState {
      public enum State {
         NOT_DOWNLOADED, PROGRESS, DOWNLOADED
      }
      
      /**
       * progress is 0 unless the value was built with createProgress or the two-argument
       * constructor.
       */
      private State state;
      private int progress;
      
      public static DownloadState createDownloaded() {
         return new DownloadState(State.DOWNLOADED);
      }
      
      public static DownloadState createNotDownloaded() {
         return new DownloadState(State.NOT_DOWNLOADED);
      }
      
      public static DownloadState createProgress(int progress) {
         return new DownloadState(State.PROGRESS, progress);
      }
      
      public DownloadState(State state) {
         this.state = state;
         this.progress = 0;
      }
      
      public DownloadState(State state, int progress) {
         this.state = state;
         this.progress = progress;
      }
      
      @Override
      public String toString() {
         return "DownloadState{" +
            "state=" + state +
            ", progress=" + progress +
            '}';
      }
   }
   
   public ChatDownloadButtonNew(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }
   
   public ChatDownloadButtonNew(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   private void init(Context context) {
      // Inflates with this view as the parent, so the child ids are looked up in the inflated
      // hierarchy.
      View view = View.inflate(context, R.layout.f0, this);
      container = view.findViewById(R.id.download_container);
      progressIndicator = view.findViewById(R.id.download_progress);
      notDownloadedIcon = view.findViewById(R.id.download_icon);
      progressIcon = view.findViewById(R.id.download_progress_icon);
      hideContainer();
   }
   
   public void hideContainer() {
      container.setVisibility(View.GONE);
   }

   public void setState(DownloadState state) {
      // The animated setProgress is used only on API 24 (N) and above; older versions use the
      // plain setter.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         // Progress is applied for every state, including NOT_DOWNLOADED, which carries 0.
         progressIndicator.setProgress(state.progress, true);
      } else {
         progressIndicator.setProgress(state.progress);
      }
      switch (state.state) {
         case NOT_DOWNLOADED:
            container.setVisibility(View.VISIBLE);
            notDownloadedIcon.setVisibility(View.VISIBLE);
            progressIndicator.setVisibility(View.GONE);
            progressIcon.setVisibility(View.GONE);
            break;
         case PROGRESS:
            container.setVisibility(View.VISIBLE);
            progressIndicator.setVisibility(View.VISIBLE);
            progressIcon.setVisibility(View.VISIBLE);
            notDownloadedIcon.setVisibility(View.GONE);
            break;
         // DOWNLOADED hides only the container and leaves the children as they were; the other two
         // states set all three children again.
         case DOWNLOADED:
            container.setVisibility(View.GONE);
         default:
            break;
      };
   }
}

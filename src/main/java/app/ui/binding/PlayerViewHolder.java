package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.tracking.TaggedHandler;
import app.ui.parts.AdsTimerBinding;

import com.zenvivex.mirelia.ui.widgets.AccurateSeekBar;
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator;

public final class PlayerViewHolder {

  public final LinearLayout root;
  public final AdsTimerBinding controlsBinding;

  public final FrameLayout container;
  public final ImageButton previousButton;
  public final ImageButton playButton;
  public final ImageButton nextButton;           
  public final ImageButton stopButton;
  public final ImageView coverImage;
  public final TextView titleText;
  public final TextView subtitleText;

  public final LoadingIndicator loadingIndicator; 
  public final ImageButton shuffleButton;
  public final TaggedHandler sleepTimer;
  public final ImageButton repeatButton;
  public final ImageButton favoriteButton;       
  public final ImageButton downloadButton;

  public final AccurateSeekBar progressBar;
  public final TextView currentTimeText;        
  public final View divider; 
  public final TextView durationText;          

  public final Button retryButton;          
  public final ImageButton closeButton;

  public PlayerViewHolder(
      ConstraintLayout root,            
      LinearLayout container,             
      AdsTimerBinding controlsBinding,   
      FrameLayout cover,               
      ImageButton minimizeButton,       
      ImageButton centerPlayButton,       
      ImageButton skipForwardButton,     
      ImageButton stopButton,              
      ImageView coverImageView,           
      TextView bigTitle,                
      TextView subtitle,                  
      LoadingIndicator loadingIndicator,     
      ImageButton favoriteButton,          
      TaggedHandler timerContainer,         
      ImageButton shareButton,            
      ImageButton listButton,             
      ImageButton moreButton,            
      AccurateSeekBar seekBar,           
      TextView timeElapsedText,          
      View dividerView,                 
      TextView timeDurationText,        
      Button resetButton,                
      ImageButton maximizeButton        
  ) {
    this.root= container;
    this.controlsBinding = controlsBinding;

    this.container= cover;
    this.previousButton= minimizeButton;
    this.playButton = centerPlayButton;
    this.nextButton = skipForwardButton;
    this.stopButton= stopButton;
    this.coverImage = coverImageView;
    this.titleText = bigTitle;
    this.subtitleText = subtitle;

    this.loadingIndicator = loadingIndicator;

    this.shuffleButton= favoriteButton;
    this.sleepTimer = timerContainer;
    this.repeatButton= shareButton;
    this.favoriteButton= listButton;
    this.downloadButton= moreButton;

    this.progressBar = seekBar;
    this.currentTimeText = timeElapsedText;
    this.divider = dividerView;
    this.durationText = timeDurationText;

    this.retryButton = resetButton;
    this.closeButton= maximizeButton;
  }
}

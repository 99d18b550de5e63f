/*
 * Runs the app's main screen inside a SurfaceView: a horizontal strip of menu screens, a
 * cake-select carousel, the candle blow-out, falling confetti, an occasion title and the closing
 * greeting. The constructor reads saved settings into the host activity, decodes the bitmaps and
 * installs touch handling. surfaceCreated builds the fonts, sprites and menu items, drops the
 * source bitmap fields and starts a DrawThread. onDraw renders a frame using that thread's
 * lastFrameTime as its clock. Flags such as titleScreenActive, screenState, cakeBlown and
 * scrollOffset are written by the touch, back-key and sound handlers and read by onDraw. Bitmap
 * swaps hold bitmapLock, and reloads and frames run inside renderLock with rendering set, so
 * teardown can wait for them.
 */
package com.beldanix.happybdaycakelite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.beldanix.a.MusicPlayer;
import com.beldanix.render.AnimatedSprite;
import com.beldanix.render.BitmapFont;
import com.beldanix.render.PlaybackDirection;
import com.beldanix.render.ScreenScale;

import java.util.Random;

final class GameSurface
extends SurfaceView
implements SurfaceHolder.Callback {
    /**
     * Number of confetti sprites in use, 4 or 2 as set by loadConfetti. It bounds the loops over
     * confettiSprites and the random sprite index each piece gets in initConfetti.
     */
    private int confettiTypes;
    /**
     * Number of confetti pieces, 200 or 150 depending on the style; it sizes the confetti array
     * and bounds every loop over it.
     */
    private int confettiCount;
    /**
     * Width of the random part of each piece's per-frame fall distance; a piece falls
     * confettiSpeedBase plus nextInt of this many pixels per frame, so the default style (base 4,
     * range 4) falls 4 to 7 pixels a frame.
     */
    private int confettiSpeedRange;
    private int confettiSpeedBase;
    private AnimatedSprite cakeSprite;
    private AnimatedSprite blowArrowSprite;
    private Bitmap background;
    /**
     * Direction flags for the carousel. While one is set, nextCakeBitmap already holds the
     * neighbour on that side, so updateScroll decodes a neighbour only when the drag direction
     * changes or after a swap clears the flag.
     */
    private boolean leftScrolling;
    private boolean rightScrolling;
    private Rect backgroundRect;
    /**
     * Carousel indices in 0..13. They wrap in both directions, so dragging left from 13 gives 0
     * and dragging right from 0 gives 13. Both match the cases of decodeCakeBitmap.
     */
    private int currentCake;
    private int nextCake;
    boolean snapping;
    private Bitmap nextCakeBitmap;
    private Bitmap currentCakeBitmap;
    private Bitmap blurredBackground;
    private Rect blurredBackgroundRect;
    private Bitmap titleBitmap;
    private Rect titleRect;
    private Rect titleSourceRect;
    private BitmapFont titleFont;
    /**
     * Left x of the scrolling greeting text. Play sets it to screenWidth - 1, and onDraw moves it
     * 4 pixels left per frame until the text has fully left the screen.
     */
    private int magnetX;
    /**
     * Boxed result of the last ad-ownership check in loadCakeBitmap. Play compares it with the
     * current ownership and rebuilds the background, with or without its overlay, when the two
     * differ.
     */
    private Boolean adsEliminated;
    private Rect letterPSource;
    private Rect letterLSource;
    private Rect letterASource;
    private Rect letterYSource;
    private Rect letterPDest;
    private Rect letterLDest;
    private Rect letterADest;
    private CanvasTextItem[] cakeMenu;
    private CanvasTextItem[] selectMenu;
    private CanvasTextItem[] optionsMenu;
    /**
     * Step counter for the title animation, reset to 0 by resetCake and surfaceCreated. The bounce
     * uses it as an index into waveOffsets, capped at 499. The fade uses it as the paint alpha,
     * capped at 255.
     */
    private int animationProgress;
    private int titleHeight;
    /**
     * Precomputed title bottom positions, one per bounce step, filled with 500 entries by
     * loadTitleBitmap. Entries are shorts, so scaled screen coordinates must stay below 32768.
     */
    private short[] waveOffsets;
    /**
     * The 30 star particles of the fade animation. They share one star sprite and differ only by
     * position and frame offset. They are created once, the first time the fade animation is
     * loaded.
     */
    private TouchBounds[] starParticles;
    private AnimatedSprite starSprite;
    /**
     * Size of one star frame in sheet pixels: the sheet's width / 6 and height / 2, because the 12
     * frames lie in 6 columns and 2 rows. resetStar uses it as the star's width and height.
     */
    private int starOffsetX;
    private int starOffsetY;
    private int starFrames;
    private TouchBounds[] confetti;
    private BitmapFont menuFont;
    public DrawThread drawThread;
    private Rect letterYDest;
    private Rect letterPCurrent;
    private Rect letterLCurrent;
    private Rect letterACurrent;
    private Rect letterYCurrent;
    /**
     * Finger position at the last ACTION_DOWN. Up-handling compares against it to tell a tap from
     * a drag and to get the release direction.
     */
    private int touchDownX;
    private int touchDownY;
    private int dragX;
    public AnimatedSprite greetingSprite;
    public CanvasTextItem[] titleMenu;
    /**
     * Unscaled y where the title's bottom edge comes to rest. It is passed through
     * ScreenScale.scaleY wherever it is used.
     */
    int titleBaseY;
    public BitmapFont magnetFont;
    public boolean greetingFinished;
    public int magnetTextWidth;
    private AnimatedSprite flameSprite;
    private AnimatedSprite envLightSprite;
    private AnimatedSprite[] confettiSprites;
    private int confettiFrames;
    private int confettiSpreadX;
    private int confettiSpreadY;
    /**
     * Despite its name, this sets the spread of the piece size scale in initConfetti, not the
     * speed. The scale is 1 - value + random * value, so 0.0 keeps every piece at full size and
     * 0.4 gives sizes from 60% to 100%.
     */
    private double confettiSpeedMin;
    private boolean confettiPingPong;
    public boolean destroyed = false;
    /**
     * Guards swaps of background and the carousel bitmaps against onDraw drawing them.
     * loadCakeBitmap, the game-background draw, the carousel draw and the Select Cake recycle all
     * hold it.
     */
    private Object bitmapLock = null;
    /**
     * Pixels added to scrollOffset per frame while no finger is down. It is zero while idle. A
     * release sets it to ±20, an arrow tap to ±scaleX(80), and updateScroll sets it back to zero
     * after a swap.
     */
    int scrollVelocity = 0;
    public Boolean rendering = false;
    /**
     * Held by each frame and each reload while rendering is set; rendering itself is reassigned,
     * so it can't be the lock.
     */
    private final Object renderLock = new Object();
    /**
     * lastFrameTime at the last jitter of the PLAY letters. They move at most once per new frame
     * time, even if onDraw runs twice with the same time.
     */
    private long lastWaveTime = 0L;
    /**
     * -1 while no finger is down; otherwise the x of the previous down or move event. Each
     * ACTION_MOVE adds the difference from this value to scrollOffset.
     */
    private int dragStartX = -1;
    /**
     * While true, ACTION_UP is ignored completely, so no button fires, no fling starts and
     * dragStartX stays set.
     */
    public boolean inputBlocked = false;
    private Random random;
    /**
     * Current inset of the waiting envelope's light frame. wobbleStep flips sign once the offset
     * passes ±3, so from 0 the offset runs 1, 2, 3, 4, 3 … -4 and back, changing at most every 100
     * ms of frame time.
     */
    private int wobbleOffset;
    private int wobbleStep;
    private long lastWobbleTime;
    private Paint paint;
    /**
     * Destination for full-screen images. It is built on the first frame from the view's size and
     * then reused.
     */
    private Rect screenRect;
    /**
     * Result of handleBackPress. When it is true the key was consumed; when it is false the caller
     * should handle it.
     */
    public boolean backHandled;
    /**
     * Horizontal drag offset of the carousel in pixels. Negative values slide the cakes left and
     * bring in the next higher index. Zero or positive values bring in the lower one.
     */
    private Integer scrollOffset;
    private boolean titleScreenActive;
    private boolean cakeScreenActive;
    private boolean selectScreenActive;
    private boolean optionsScreenActive;
    public boolean envelopeTouched;
    public boolean cardShown;
    private boolean blowing;
    private boolean cakeBlown;
    private boolean blownHandled;
    private boolean titleReady;
    private boolean confettiStopped;
    /**
     * Frame time when the confetti may stop. It is -1 until the candles are blown, then
     * lastFrameTime + AppConstants.TIMEOUT_MS.
     */
    private long endTime;
    private boolean scrollReady;
    /**
     * Either ScreenState.IDLE or the menu slide in progress. Buttons respond only while it is
     * IDLE, and onDraw returns it to IDLE when a slide completes.
     */
    public int screenState;
    /**
     * x offset applied to the whole menu strip. At rest it is 0 on the title, scaleX(-480) on the
     * cake menu, scaleX(-960) on the options and scaleX(-1440) on the select screen; each screen's
     * items are laid out one screen width further right.
     */
    public int scrollPosition;
    /**
     * scrollPosition when the current slide began. The slide ends once the strip has moved a full
     * screen width away from it.
     */
    public int scrollTarget;
    /**
     * Pixels the strip moves per frame during a slide. It starts at the floor of 4, ramps up and
     * then down, and is reset to 4 when a slide completes.
     */
    private int scrollSpeed;
    /**
     * Set by a loud microphone level. While set, ending a blow does not rewind the blow sheet, so
     * the candles keep going out.
     */
    private boolean strongBlow;
    private Bitmap frameBitmap;
    private Rect frameRect;
    private Bitmap platschBitmap;
    private Bitmap magnetBitmap;
    private Bitmap blowBitmap;
    private Bitmap blowArrowBitmap;
    private Bitmap envLightBitmap;
    private Bitmap envOpenBitmap;
    private Bitmap flameBitmap;
    private Bitmap playButtonBg;
    private Bitmap playButtonPressed;
    private Bitmap letterPBitmap;
    private Bitmap letterLBitmap;
    private Bitmap letterABitmap;
    private Bitmap letterYBitmap;
    private Bitmap menuPurpleUnpressed;
    private Bitmap menuPurplePressed;
    private Bitmap menuBlueUnpressed;
    private Bitmap menuBluePressed;
    private Bitmap menuGreenUnpressed;
    private Bitmap menuGreenPressed;
    private Bitmap leftArrowUnpressed;
    private Bitmap leftArrowPressed;
    private Bitmap rightArrowUnpressed;
    private Bitmap rightArrowPressed;
    GestureDetector gestureDetector;
    final Handwriting handwriting = new Handwriting();
    String handwrittenText;
    private View.OnTouchListener touchListener;

    public GameSurface(Context context) {
        super(context);
        // Debug breadcrumb via AppPreferences; the same call marks the other lifecycle steps
        // below.
        AppPreferences.appendDebugData(this.getContext(), "gs:ctor");
        this.random = new Random();
        this.wobbleOffset = 0;
        this.wobbleStep = 1;
        this.lastWobbleTime = 0L;
        this.paint = new Paint();
        this.bitmapLock = new Object();
        this.screenRect = null;
        this.backHandled = false;
        this.scrollOffset = 0;
        this.scrollVelocity = 0;
        // Registering the callback here, before a surface exists, is what brings surfaceCreated
        // and surfaceDestroyed to this view.
        this.getHolder().addCallback(this);
        this.setFocusable(true);
        this.titleScreenActive = true;
        this.cakeScreenActive = false;
        this.selectScreenActive = false;
        this.optionsScreenActive = false;
        this.envelopeTouched = false;
        this.cardShown = false;
        this.blowing = false;
        this.cakeBlown = false;
        this.blownHandled = false;
        this.titleReady = false;
        this.confettiStopped = false;
        this.endTime = -1L;
        this.scrollReady = false;
        this.screenState = ScreenState.IDLE;
        this.scrollPosition = 0;
        this.scrollTarget = 0;
        this.scrollSpeed = 4;
        this.strongBlow = false;
        // Saved preferences are loaded and the activity's defaults applied before anything reads
        // the activity's fields.
        AppPreferences.load(this.getContext());
        ((HappyBirthdayCakeLite)this.getContext()).applyDefaults();
        // The activity's fields are what the rest of the class reads. They are filled from saved
        // preferences only when no greeting link has already supplied them, so an opened greeting
        // keeps its own cake, confetti and texts.
        if (!((HappyBirthdayCakeLite)this.getContext()).hasGreetingLink) {
            ((HappyBirthdayCakeLite)this.getContext()).cakeIndex = AppPreferences.cakeIndex;
            ((HappyBirthdayCakeLite)this.getContext()).confettiIndex = AppPreferences.confettiIndex;
            ((HappyBirthdayCakeLite)this.getContext()).occasionType = AppPreferences.occasionType;
            ((HappyBirthdayCakeLite)this.getContext()).animationType = AppPreferences.endingGreetingMode;
            ((HappyBirthdayCakeLite)this.getContext()).messageStyle = AppPreferences.greetingMessageStyle;
            ((HappyBirthdayCakeLite)this.getContext()).envelopeText = AppPreferences.scrollingText;
        }
        // Collects garbage before the long run of decodes below, which hold many bitmaps at once.
        System.gc();
        AppPreferences.appendDebugData(this.getContext(), "gs:loadBitmaps");
        // fullOpts decodes at full size. scaledOpts uses the activity's sampleSize, which shrinks
        // the larger images on devices that need it. Each asset below picks one of the two.
        BitmapFactory.Options fullOpts = HappyBirthdayCakeLite.createDecodeOptions(1);
        BitmapFactory.Options scaledOpts = HappyBirthdayCakeLite.createDecodeOptions(((HappyBirthdayCakeLite)this.getContext()).sampleSize);
        this.frameBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.cake_select_frame, scaledOpts);
        // Full-width band from scaleY(50) to scaleY(620). It places the carousel frame and is also
        // the only area where a drag moves the cakes.
        this.frameRect = new Rect(0, ScreenScale.scaleY(50), ScreenScale.screenWidth, ScreenScale.scaleY(620));
        this.platschBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.platsch_bmp, fullOpts);
        this.magnetBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.alpha_fridge_magnets_bmp, fullOpts);
        this.blowBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.blow_out, scaledOpts);
        this.blowArrowBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.blow_arrow, fullOpts);
        this.envLightBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.env_light, scaledOpts);
        this.envOpenBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.env_open, scaledOpts);
        this.flameBitmap = null;
        // A sampleSize of 1 gets the full flame sheet; any other value gets the low-resolution
        // sheet, which is still decoded without sampling.
        if (((HappyBirthdayCakeLite)this.getContext()).sampleSize == 1) {
            this.flameBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.flame, fullOpts);
        } else {
            this.flameBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.flame_lowres, fullOpts);
        }
        this.playButtonBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_btn_bg, fullOpts);
        this.playButtonPressed = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.play_btn_pressed, scaledOpts);
        this.letterPBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.letter_p, fullOpts);
        this.letterLBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.letter_l, fullOpts);
        this.letterABitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.letter_a, fullOpts);
        this.letterYBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.letter_y, fullOpts);
        this.menuPurpleUnpressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_btn_purple_unpressed, fullOpts);
        this.menuPurplePressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_btn_purple_pressed, fullOpts);
        this.menuBlueUnpressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_btn_blue_unpressed, fullOpts);
        this.menuBluePressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_btn_blue_pressed, fullOpts);
        this.menuGreenUnpressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_btn_green_unpressed, fullOpts);
        this.menuGreenPressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_btn_green_pressed, fullOpts);
        this.leftArrowUnpressed = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.left_arrow_unpressed_btn, scaledOpts);
        this.leftArrowPressed = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.left_arrow_pressed_btn, scaledOpts);
        this.rightArrowUnpressed = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.right_arrow_unpressed_btn, scaledOpts);
        this.rightArrowPressed = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.right_arrow_pressed_btn, scaledOpts);
        // A null from any decode sends the activity to restartApp. The constructor itself
        // continues after that call.
        if (this.platschBitmap == null || this.magnetBitmap == null || this.blowBitmap == null || this.blowArrowBitmap == null || this.envLightBitmap == null || this.envOpenBitmap == null || this.flameBitmap == null || this.playButtonBg == null || this.playButtonPressed == null || this.letterPBitmap == null || this.letterLBitmap == null || this.letterABitmap == null || this.letterYBitmap == null || this.menuPurpleUnpressed == null || this.menuPurplePressed == null || this.menuBlueUnpressed == null || this.menuBluePressed == null || this.menuBluePressed == null || this.menuGreenUnpressed == null || this.menuGreenPressed == null || this.leftArrowUnpressed == null || this.leftArrowPressed == null || this.rightArrowUnpressed == null || this.rightArrowPressed == null) {
            ((HappyBirthdayCakeLite)this.getContext()).restartApp();
        }
        // Flings go through a GestureDetector wrapped around a FlingListener. A separate
        // CanvasTouchListener is set as this view's touch listener.
        this.gestureDetector = new GestureDetector(new FlingListener(this));
        this.touchListener = new CanvasTouchListener(this);
        this.setOnTouchListener(this.touchListener);
    }

    /* Frame of a particle's sprite, shifted by the particle's own frame offset. */
    private static int computeFrameIndex(AnimatedSprite sprite, TouchBounds bounds, boolean pingPong, int frameCount) {
        // Worked ping-pong case with frameCount 12: one back-and-forth cycle is 22 steps. A
        // forward frame 5 with offset 10 gives 15, which folds back to 22 - 15 = 7. Backward
        // playback starts at 22 - frame, so backward frame 3 with offset 2 gives 21 and then 1.
        int index;
        if (sprite != null && bounds != null) {
            int frame = sprite.getCurrentFrame();
            // Both wraps subtract only once, so the particle's offset must be smaller than a
            // cycle. Callers draw it from 0..frameCount-1.
            if (pingPong == AnimatedSprite.PING_PONG) {
                index = (sprite.direction == PlaybackDirection.BACKWARD ? (frameCount - 1) * 2 - frame : frame) + bounds.getExtraW();
                if (index >= (frameCount - 1) * 2) {
                    index -= (frameCount - 1) * 2;
                }
                // Subtracting (index - frameCount) * 2 + 2 is the same as 2 * frameCount - 2 -
                // index. This mirrors the second half of the cycle back down through the frames,
                // e.g. 12 frames: index 12 becomes 10.
                if (index >= frameCount) {
                    index -= (index - frameCount) * 2 + 2;
                }
            } else {
                // The looping branch adds one to the sprite's frame before adding the offset. With
                // 28 frames, frame 27 and offset 5 give 33, which wraps to 5.
                frame++;
                index = frame + bounds.getExtraW();
                if (index >= frameCount) {
                    index -= frameCount;
                }
            }
        } else {
            index = 0;
        }
        return index;
    }

    /* Moves each edge one pixel at random, staying within 3 pixels of the target rect. */
    private Rect jitterRect(Rect previous, Rect target) {
        // Each edge steps by nextInt(2) * 2 - 1, that is -1 or +1, and never stays put. A step
        // that would end more than 3 pixels from the target is reversed. For example, left at
        // target + 3 with a +1 step would reach distance 4, so it moves to target + 2 instead.
        Rect next = new Rect();
        int dLeft = this.random.nextInt(2) * 2 - 1;
        next.left = (Math.abs(previous.left + dLeft - target.left) > 3 ? dLeft * -1 : dLeft) + previous.left;
        int dRight = this.random.nextInt(2) * 2 - 1;
        next.right = (Math.abs(previous.right + dRight - target.right) > 3 ? dRight * -1 : dRight) + previous.right;
        int dTop = this.random.nextInt(2) * 2 - 1;
        next.top = (Math.abs(previous.top + dTop - target.top) > 3 ? dTop * -1 : dTop) + previous.top;
        int dBottom = this.random.nextInt(2) * 2 - 1;
        next.bottom = (Math.abs(previous.bottom + dBottom - target.bottom) > 3 ? dBottom * -1 : dBottom) + previous.bottom;
        return next;
    }

    private void drawConfetti(Canvas canvas) {
        // Any exception in the loop ends this frame's confetti silently. The next frame starts
        // over from the pieces' current positions.
        try {
            if (this.confetti != null) {
                // Every piece wraps using the first piece's width and height, even though
                // initConfetti gives pieces different sizes.
                int confettiWidth = this.confetti[0].getWidth();
                int confettiHeight = this.confetti[0].getHeight();
                Boolean anyVisible = false;
                // Each colour sprite advances once per frame. Pieces differ only through their own
                // frame offset, added in computeFrameIndex.
                for (int i = 0; i < this.confettiTypes; ++i) {
                    this.confettiSprites[i].advance(this.drawThread.lastFrameTime);
                }
                for (int i = 0; i < this.confettiCount; ++i) {
                    // Each piece moves by its fixed drift and fall speed every frame, for example
                    // 2 pixels left and 6 down.
                    this.confetti[i].offsetHorizontally(this.confetti[i].getExtraX());
                    this.confetti[i].offsetVertically(this.confetti[i].getExtraY());
                    // A piece past the bottom edge restarts just above the top, with its bottom at
                    // y = 1, e.g. 16 pixels high gives top -15. After confettiStopped it is
                    // disabled instead, so the field drains one piece at a time.
                    if (this.confetti[i].getBounds().top > ScreenScale.screenHeight - 1) {
                        if (!this.confettiStopped) {
                            this.confetti[i].setBounds(this.confetti[i].getBounds().left, 1 - confettiHeight, this.confetti[i].getBounds().right, 1);
                        } else {
                            this.confetti[i].setEnabled(false);
                        }
                    }
                    // The left and right edges wrap the same way: a piece that leaves one side
                    // re-enters from the other while confetti runs, and is disabled once it has
                    // stopped.
                    if (this.confetti[i].getBounds().right < 0) {
                        if (!this.confettiStopped) {
                            this.confetti[i].setBounds(ScreenScale.screenWidth - 1, this.confetti[i].getBounds().top, ScreenScale.screenWidth - 1 + confettiWidth - 1, this.confetti[i].getBounds().bottom);
                        } else {
                            this.confetti[i].setEnabled(false);
                        }
                    }
                    if (this.confetti[i].getBounds().left > ScreenScale.screenWidth - 1) {
                        if (!this.confettiStopped) {
                            this.confetti[i].setBounds(1 - confettiWidth, this.confetti[i].getBounds().top, 1, this.confetti[i].getBounds().bottom);
                        } else {
                            this.confetti[i].setEnabled(false);
                        }
                    }
                    // The shared colour sprite's destRect is pointed at this piece's bounds just
                    // before drawing. That is how one sprite draws many pieces per frame.
                    if (this.confetti[i].getEnabled()) {
                        this.confettiSprites[this.confetti[i].getExtraH()].destRect = this.confetti[i].getBounds();
                        int frameIndex = GameSurface.computeFrameIndex(this.confettiSprites[this.confetti[i].getExtraH()], this.confetti[i], this.confettiPingPong, this.confettiFrames);
                        this.confettiSprites[this.confetti[i].getExtraH()].drawFrame(canvas, frameIndex);
                        anyVisible = true;
                    }
                }
                // Once the last piece has drained out, the game returns to the title, unless
                // cardShown was set when the envelope animation ended.
                if (!anyVisible && !this.cardShown) {
                    this.resetCake();
                }
            }
        }
        catch (Exception e) {
        }
    }

    private void resetStar(TouchBounds star, boolean randomFrame) {
        // x is picked across the screen width plus one star width and then shifted left by that
        // width, so stars can start partly off the left edge. The bottom y falls between
        // scaleY(200) and scaleY(620).
        int spread = ScreenScale.screenWidth + this.starOffsetX;
        int initX = this.random.nextInt(spread);
        int initY = this.random.nextInt(ScreenScale.scaleY(420)) + ScreenScale.scaleY(200);
        // The first placement gets a random frame offset so the 30 stars twinkle out of step. A
        // respawn keeps the star's existing offset.
        int frame = randomFrame ? this.random.nextInt(this.starFrames) : star.getExtraW();
        // The fifth and sixth values are zero, so stars never drift. The seventh carries the frame
        // offset that computeFrameIndex reads back with getExtraW.
        star.setBoundsWithExtras(initX - this.starOffsetX, initY - this.starOffsetY, initX, initY, 0, 0, frame, -1);
    }

    private void pressButton(CanvasTextItem[] buttons, int touchX, int touchY) {
        int i = 0;
        try {
            for (; i < buttons.length; ++i) {
                // Every button under the finger is marked, not just the first. Nothing is marked
                // during a slide. Marks are cleared only by the ACTION_UP handling in
                // onTouchEvent.
                if (buttons[i].hitTest(touchX, touchY) && this.screenState == ScreenState.IDLE) {
                    buttons[i].selected = true;
                    // When menu vibration is on, each marked button gives a 50 ms buzz through the
                    // system vibrator service.
                    if (AppPreferences.menuVibrationEnabled) {
                        ((Vibrator)this.getContext().getSystemService("vibrator")).vibrate(50L);
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    private int findPressedButton(CanvasTextItem[] buttons, int touchX, int touchY) {
        int i = 0;
        try {
            for (; i < buttons.length; ++i) {
                // A button counts as pressed only if it was marked on ACTION_DOWN and the finger
                // is still inside it on ACTION_UP, so sliding off a button cancels it. Null
                // entries are skipped, and the first match wins.
                if (buttons[i] != null && buttons[i].selected && buttons[i].hitTest(touchX, touchY) && this.screenState == ScreenState.IDLE) {
                    return i;
                }
            }
        }
        catch (Exception e) {
        }
        // -1 means no button; every switch over this result ignores it through its default case.
        return -1;
    }

    private void positionCake(int index) {
        if (this.flameSprite != null) {
            // Base flame rect of scaleX(106) by scaleY(108) at the origin, then moved per cake. An
            // index outside 0..13 leaves it at the top-left corner.
            this.flameSprite.destRect = new Rect(0, 0, ScreenScale.scaleX(106), ScreenScale.scaleY(108));
            switch (index) {
                case 0: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(181);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(181);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(79);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(79);
                    break;
                }
                case 1: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(176);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(176);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(52);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(52);
                    break;
                }
                case 2: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(190);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(190);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(56);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(56);
                    break;
                }
                // From cake 3 on, the right and bottom edges move less than the left and top,
                // which also shrinks the rect. For cake 3 at scale 1 it becomes 104 wide and 105
                // high.
                case 3: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(186);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(184);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(118);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(115);
                    break;
                }
                case 4: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(195);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(193);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(73);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(70);
                    break;
                }
                case 5: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(200);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(198);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(51);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(48);
                    break;
                }
                case 6: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(191);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(179);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(133);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(112);
                    break;
                }
                case 7: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(206);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(194);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(99);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(78);
                    break;
                }
                case 8: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(220);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(205);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(218);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(197);
                    break;
                }
                case 9: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(198);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(176);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(239);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(212);
                    break;
                }
                case 10: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(172);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(154);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(200);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(175);
                    break;
                }
                case 11: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(105);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(82);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(214);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(188);
                    break;
                }
                case 12: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(224);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(199);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(242);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(216);
                    break;
                }
                case 13: {
                    this.flameSprite.destRect.left += ScreenScale.scaleX(206);
                    this.flameSprite.destRect.right += ScreenScale.scaleX(181);
                    this.flameSprite.destRect.top += ScreenScale.scaleY(245);
                    this.flameSprite.destRect.bottom += ScreenScale.scaleY(219);
                    break;
                }
                default:
                    break;
            }
            // The blow sheet uses the flame's rect with unscaled pixel insets: 12 on the left, 6
            // on the top, and the right and bottom moved by 6 and 5.
            if (this.cakeSprite != null) {
                this.cakeSprite.destRect = new Rect(this.flameSprite.destRect);
                this.cakeSprite.destRect.left += 12;
                this.cakeSprite.destRect.top += 6;
                this.cakeSprite.destRect.right += 6;
                this.cakeSprite.destRect.bottom += 5;
            }
        }
    }

    private void drawTitle(Canvas canvas) {
        // The shown branch is picked through SwitchMap.greetingAnimation at animationType - 1.
        // Case 2 fades the title in over stars; every other value drops it in along waveOffsets.
        switch (SwitchMap.greetingAnimation[((HappyBirthdayCakeLite)this.getContext()).animationType - 1]) {
            case 2: {
                // The fade raises alpha by one per frame from 0. Confetti starts after 150 frames
                // through titleReady, and scrollReady follows at 255, which starts the scrolling
                // text.
                this.paint.setAlpha(this.animationProgress);
                if (this.animationProgress > 150) {
                    this.titleReady = true;
                }
                if (this.animationProgress < 255) {
                    ++this.animationProgress;
                } else {
                    this.scrollReady = true;
                }
                if (this.titleBitmap != null) {
                    canvas.drawBitmap(this.titleBitmap, this.titleSourceRect, this.titleRect, this.paint);
                }
                if (this.starSprite != null) {
                    this.starSprite.advance(this.drawThread.lastFrameTime);
                }
                // All 30 stars share one sprite, advanced once per frame. Each one shows its own
                // frame through its offset.
                for (int i = 0; i < 30; ++i) {
                    int frameIndex = GameSurface.computeFrameIndex(this.starSprite, this.starParticles[i], AnimatedSprite.PING_PONG, this.starFrames);
                    // A star that reaches the last frame (11 for 12 frames) is moved to a new spot
                    // at once, so each star appears in a fresh place per twinkle. After confetti
                    // stops it is disabled instead and no longer drawn.
                    if (frameIndex == this.starFrames - 1) {
                        this.resetStar(this.starParticles[i], false);
                        if (this.confettiStopped) {
                            this.starParticles[i].setEnabled(false);
                        }
                    }
                    if (this.starParticles[i] != null && this.starParticles[i].getEnabled()) {
                        this.starSprite.drawFrameInto(canvas, frameIndex, this.starParticles[i].getBounds());
                    }
                }
                break;
            }
            default: {
                // The bounce starts confetti on its first frame. scrollReady follows after 250
                // frames, and the step counter stops at 499, the last waveOffsets entry.
                this.titleReady = true;
                // waveOffsets holds the bottom edge, so top is the bottom minus the title height.
                // At step 0 the bottom is 0 and the title sits just above the screen.
                int top = this.waveOffsets[this.animationProgress] - this.titleHeight;
                this.titleRect.top = top;
                this.titleRect.bottom = top + this.titleHeight;
                if (this.titleBitmap != null) {
                    canvas.drawBitmap(this.titleBitmap, this.titleSourceRect, this.titleRect, null);
                }
                if (this.animationProgress < 499) {
                    ++this.animationProgress;
                }
                if (this.animationProgress > 249) {
                    this.scrollReady = true;
                }
                break;
            }
        }
    }

    static HappyBirthdayCakeLite activityOf(GameSurface gameSurface) {
        // Gives code outside this class the host activity. The cast holds only because the view is
        // constructed with that activity as its context.
        return (HappyBirthdayCakeLite)gameSurface.getContext();
    }

    private void initConfetti() {
        try {
            if (this.confetti != null) {
                for (int i = 0; i < this.confettiCount; ++i) {
                    // Pieces start anywhere across the width and up to scaleY(600) above the top,
                    // so they enter over the first seconds rather than all at once.
                    int initX = this.random.nextInt(ScreenScale.screenWidth);
                    int initY = this.random.nextInt(ScreenScale.scaleY(600)) - ScreenScale.scaleY(600);
                    // Example with confettiSpeedMin 0.4: a random 0.5 gives 0.2 + 0.6 = 0.8, so a
                    // piece spread of 40 by 16 becomes 32 by 12. With 0.0 the scale is always 1.
                    double sizeScale = this.random.nextDouble() * this.confettiSpeedMin + (1.0 - this.confettiSpeedMin);
                    this.confetti[i] = new TouchBounds();
                    // Per piece: a drift of -3..2 pixels per frame, a fall of confettiSpeedBase
                    // plus nextInt(confettiSpeedRange), a frame offset below confettiFrames and a
                    // colour sprite index below confettiTypes. drawConfetti reads these back as
                    // extraX, extraY, extraW and extraH.
                    this.confetti[i].setBoundsWithExtras(initX, initY, (int)(this.confettiSpreadX * sizeScale) + initX, (int)(sizeScale * this.confettiSpreadY) + initY, this.random.nextInt(6) - 3, this.random.nextInt(this.confettiSpeedRange) + this.confettiSpeedBase, this.random.nextInt(this.confettiFrames), this.random.nextInt(this.confettiTypes));
                    this.confetti[i].setEnabled(true);
                }
            }
        }
        catch (Exception e) {
        }
    }

    private void updateAdsButton() {
        try {
            // True only when one of three combinations of owned in-app products is present; any
            // one of them counts as ads removed for this button.
            boolean eliminated = ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads") && ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads_upgrade_send_permanent") || ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads_send_permanent") && ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads_upgrade_local") || ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads_local_and_send_permanent");
            // The ad-removal button shows only when ads aren't removed, billing is supported and
            // no greeting link is being viewed.
            this.titleMenu[1].setVisible(!eliminated && ((HappyBirthdayCakeLite)this.getContext()).billingSupported && !((HappyBirthdayCakeLite)this.getContext()).hasGreetingLink);
        }
        catch (Exception e) {
        }
    }

    private void updateOptionsButtons() {
        try {
            // Options and "Stop viewing the greeting" share the same row, so exactly one of them
            // shows: Options in normal use, the stop button while a greeting link is open.
            this.titleMenu[2].setVisible(!((HappyBirthdayCakeLite)this.getContext()).hasGreetingLink);
            this.titleMenu[3].setVisible(((HappyBirthdayCakeLite)this.getContext()).hasGreetingLink);
        }
        catch (Exception e) {
        }
    }

    /**
     * Rebuilds three bitmaps for cakeIndex: the game background, the menus' blurred backdrop and
     * the select screen's current cake. The old background is recycled and dropped before
     * decoding, so the old and new images are not held together.
     */
    private void loadCakeBitmap() {
        synchronized (this.bitmapLock) {
            if (this.background != null) {
                this.background.recycle();
            }
            this.background = null;
            // Collecting here lets the old background's memory be reclaimed before the new image
            // is decoded.
            System.gc();
            // Passing true also replaces blurredBackground and its rect with the matching blurred
            // image.
            this.background = this.decodeCakeBitmap(((HappyBirthdayCakeLite)this.getContext()).cakeIndex, ((HappyBirthdayCakeLite)this.getContext()).sampleSize, true);
            this.positionCake(((HappyBirthdayCakeLite)this.getContext()).cakeIndex);
            // The non-short-circuit | still tests both products. Owning either one removes the
            // overlay.
            boolean adFree = ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads") | ((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads_local_and_send_permanent");
            if (!adFree && !((HappyBirthdayCakeLite)this.getContext()).adsRemoved) {
                Bitmap bitmap = this.background;
                BitmapFactory.Options fullOpts = HappyBirthdayCakeLite.createDecodeOptions(1);
                Bitmap freeBmp = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.free_version, fullOpts);
                // The overlay rect is proportional to a 480 by 800 layout. On a 480 by 800 bitmap
                // it is (90, 650, 390, 703); on 240 by 400 it is (45, 325, 195, 351).
                Rect freeRect = new Rect(bitmap.getWidth() * 90 / 480, bitmap.getHeight() * 650 / 800, bitmap.getWidth() * 390 / 480, bitmap.getHeight() * 703 / 800);
                // The banner is drawn onto a new bitmap of the same size and config, which then
                // replaces background.
                Bitmap combined = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(combined);
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                canvas.drawBitmap(freeBmp, new Rect(0, 0, freeBmp.getWidth(), freeBmp.getHeight()), new Rect(freeRect), null);
                freeBmp.recycle();
                this.background = combined;
            }
            this.adsEliminated = adFree;
            // The source rect covers the whole background, which onDraw stretches over screenRect.
            this.backgroundRect = new Rect(0, 0, this.background.getWidth(), this.background.getHeight());
            // The carousel restarts on the chosen cake, and next equals current, so no neighbour
            // is loaded until a drag begins.
            this.currentCake = ((HappyBirthdayCakeLite)this.getContext()).cakeIndex;
            this.nextCake = this.currentCake;
            this.currentCakeBitmap = this.decodeCakeBitmap(this.currentCake, ((HappyBirthdayCakeLite)this.getContext()).cakeSampleSize, false);
            this.nextCakeBitmap = this.currentCakeBitmap;
        }
        System.gc();
    }

    final boolean isMenuShowing() {
        return this.titleScreenActive || this.cakeScreenActive || this.selectScreenActive || this.optionsScreenActive;
    }

    /* Loads the neighbouring cake when a drag starts and swaps it in once it has fully slid over. */
    private void updateScroll() {
        try {
            // Carousel geometry: the cake fills the height from scaleY(109) to scaleY(571), keeps
            // its aspect ratio and is centred on scaleX(240). At scale 1, a 300 by 600 image is
            // 462 high and 231 wide, with left edge 125.
            int top = ScreenScale.scaleY(109);
            int width = (ScreenScale.scaleY(571) - top) * this.currentCakeBitmap.getWidth() / this.currentCakeBitmap.getHeight();
            int left = ScreenScale.scaleX(240) - width / 2;
            // An offset of zero takes the right-hand branch, so a call at rest with rightScrolling
            // clear decodes the previous cake into nextCakeBitmap.
            if (this.scrollOffset < 0) {
                if (!this.leftScrolling) {
                    this.leftScrolling = true;
                    this.rightScrolling = false;
                    this.nextCake = this.currentCake + 1;
                    // Fourteen cakes, 0..13, wrap around. From 13 the next is 0.
                    if (this.nextCake > 13) {
                        this.nextCake = 0;
                    }
                    this.nextCakeBitmap = this.decodeCakeBitmap(this.nextCake, ((HappyBirthdayCakeLite)this.getContext()).cakeSampleSize, false);
                }
            } else if (!this.rightScrolling) {
                this.leftScrolling = false;
                this.rightScrolling = true;
                this.nextCake = this.currentCake - 1;
                if (this.nextCake < 0) {
                    this.nextCake = 13;
                }
                this.nextCakeBitmap = this.decodeCakeBitmap(this.nextCake, ((HappyBirthdayCakeLite)this.getContext()).cakeSampleSize, false);
            }
            // The swap happens once the current cake has slid its own left edge plus width, 356
            // pixels in the example above. The neighbour becomes current, the offset and velocity
            // return to zero and the direction flag clears.
            if (this.scrollOffset <= -(left + width)) {
                this.currentCake = this.nextCake;
                this.scrollOffset = 0;
                this.currentCakeBitmap = this.nextCakeBitmap;
                this.leftScrolling = false;
                this.scrollVelocity = 0;
            }
            if (this.scrollOffset >= width + left) {
                this.currentCake = this.nextCake;
                this.scrollOffset = 0;
                this.currentCakeBitmap = this.nextCakeBitmap;
                this.rightScrolling = false;
                this.scrollVelocity = 0;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Leaves greeting-link mode. Every greeting-related activity field is reset from saved
     * preferences, adsRemoved is cleared, and the buttons and images are rebuilt to match.
     */
    private void resetGame() {
        ((HappyBirthdayCakeLite)this.getContext()).hasGreetingLink = false;
        ((HappyBirthdayCakeLite)this.getContext()).envelopeText = AppPreferences.scrollingText;
        ((HappyBirthdayCakeLite)this.getContext()).cakeIndex = AppPreferences.cakeIndex;
        ((HappyBirthdayCakeLite)this.getContext()).confettiIndex = AppPreferences.confettiIndex;
        ((HappyBirthdayCakeLite)this.getContext()).occasionType = AppPreferences.occasionType;
        ((HappyBirthdayCakeLite)this.getContext()).animationType = AppPreferences.endingGreetingMode;
        ((HappyBirthdayCakeLite)this.getContext()).messageStyle = AppPreferences.greetingMessageStyle;
        ((HappyBirthdayCakeLite)this.getContext()).adsRemoved = false;
        ((HappyBirthdayCakeLite)this.getContext()).greetingSender = AppPreferences.senderName;
        this.refreshAssets();
    }

    /**
     * Needs drawThread to be non-null. It returns only after the thread has ended, then clears the
     * field, so a new surface must create a new DrawThread.
     */
    private synchronized void stopGameThread() {
        boolean retry = true;
        // The running flag is cleared while holding the thread's own lock.
        synchronized (this.drawThread.lock) {
            this.drawThread.setRunning(false);
        }
        // Entering this block waits until the thread's lock is free before the join.
        synchronized (this.drawThread.lock) {
        }
        // An interrupt is swallowed and the join retried, so this loop ends only when the thread
        // has finished.
        while (retry) {
            try {
                this.drawThread.join();
                retry = false;
            }
            catch (InterruptedException e) {
            }
        }
        this.drawThread = null;
    }

    /**
     * Blocks, polling every 200 ms, until neither this surface nor the activity is mid-render.
     * Locks are taken in a fixed order: first this surface's renderLock, then the activity's flag.
     */
    private void waitForHandlers() {
        // Every write to this.rendering in this class happens inside renderLock. So once this
        // block is entered this surface is not mid-frame, and the loop in practice waits on the
        // activity's flag.
        synchronized (this.renderLock) {
            synchronized (((HappyBirthdayCakeLite)this.getContext()).rendering) {
                while (this.rendering || ((HappyBirthdayCakeLite)this.getContext()).rendering) {
                    try {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Cases 1..13 decode cake02..cake14; 0 and any other value fall to cake01. The caller gets a
     * new bitmap each time and decides what to drop.
     */
    public final Bitmap decodeCakeBitmap(int index, int sampleSize, boolean reloadBlurred) {
        System.gc();
        BitmapFactory.Options fullOpts = HappyBirthdayCakeLite.createDecodeOptions(sampleSize);
        BitmapFactory.Options blurOpts = HappyBirthdayCakeLite.createDecodeOptions(((HappyBirthdayCakeLite)this.getContext()).greetingSampleSize);
        Bitmap bitmap;
        // The blurred menu backdrop is replaced only when reloadBlurred is true, at
        // greetingSampleSize. Carousel decodes pass false and leave it alone.
        switch (index) {
            case 1: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake02, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake02_blur, blurOpts);
                }
                break;
            }
            case 2: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake03, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake03_blur, blurOpts);
                }
                break;
            }
            case 3: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake04, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake04_blur, blurOpts);
                }
                break;
            }
            case 4: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake05, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake05_blur, blurOpts);
                }
                break;
            }
            case 5: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake06, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake06_blur, blurOpts);
                }
                break;
            }
            case 6: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake07, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake07_blur, blurOpts);
                }
                break;
            }
            case 7: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake08, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake08_blur, blurOpts);
                }
                break;
            }
            case 8: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake09, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake09_blur, blurOpts);
                }
                break;
            }
            case 9: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake10, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake10_blur, blurOpts);
                }
                break;
            }
            case 10: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake11, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake11_blur, blurOpts);
                }
                break;
            }
            case 11: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake12, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake12_blur, blurOpts);
                }
                break;
            }
            case 12: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake13, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake13_blur, blurOpts);
                }
                break;
            }
            case 13: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake14, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake14_blur, blurOpts);
                }
                break;
            }
            default: {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake01, fullOpts);
                if (reloadBlurred) {
                    this.blurredBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.cake01_blur, blurOpts);
                }
                break;
            }
        }
        // The backdrop rect is rebuilt only with the new blurred image, so it always matches the
        // bitmap onDraw draws.
        if (reloadBlurred) {
            this.blurredBackgroundRect = new Rect(0, 0, this.blurredBackground.getWidth(), this.blurredBackground.getHeight());
        }
        System.gc();
        return bitmap;
    }

    /**
     * Recycles the old title and decodes the one for occasionType, along with its height and
     * titleBaseY, the unscaled y where its bottom comes to rest. It then loads confetti for
     * confettiIndex and prepares the chosen title animation.
     */
    public final void loadTitleBitmap() {
        // Dropping the old title first avoids holding two titles at once.
        if (this.titleBitmap != null) {
            this.titleBitmap.recycle();
            this.titleBitmap = null;
        }
        BitmapFactory.Options fullOpts = HappyBirthdayCakeLite.createDecodeOptions(((HappyBirthdayCakeLite)this.getContext()).sampleSize);
        // Picked through SwitchMap.occasion at occasionType - 1. Each case sets the title's scaled
        // height, its horizontal span and the unscaled rest line, e.g. the default is 250 high,
        // spanning scaleX(5)..scaleX(475), resting at 500.
        switch (SwitchMap.occasion[((HappyBirthdayCakeLite)this.getContext()).occasionType - 1]) {
            case 2: {
                this.titleHeight = ScreenScale.scaleY(300);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_anniversary, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(10), 0, ScreenScale.scaleX(470), this.titleHeight);
                this.titleBaseY = 500;
                break;
            }
            case 3: {
                this.titleHeight = ScreenScale.scaleY(304);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_new_year, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(10), 0, ScreenScale.scaleX(470), this.titleHeight);
                this.titleBaseY = 580;
                break;
            }
            case 4: {
                this.titleHeight = ScreenScale.scaleY(320);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_valentines_day, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(0), 0, ScreenScale.scaleX(480), this.titleHeight);
                this.titleBaseY = 520;
                break;
            }
            case 5: {
                this.titleHeight = ScreenScale.scaleY(320);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_graduation, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(0), 0, ScreenScale.scaleX(480), this.titleHeight);
                this.titleBaseY = 520;
                break;
            }
            case 6: {
                this.titleHeight = ScreenScale.scaleY(234);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_just_because, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(0), 0, ScreenScale.scaleX(480), this.titleHeight);
                this.titleBaseY = 450;
                break;
            }
            case 7: {
                this.titleHeight = ScreenScale.scaleY(300);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_its_a_boy, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(0), 0, ScreenScale.scaleX(480), this.titleHeight);
                this.titleBaseY = 480;
                break;
            }
            case 8: {
                this.titleHeight = ScreenScale.scaleY(300);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_its_a_girl, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(0), 0, ScreenScale.scaleX(480), this.titleHeight);
                this.titleBaseY = 480;
                break;
            }
            default: {
                this.titleHeight = ScreenScale.scaleY(250);
                this.titleBitmap = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.happy_bday, fullOpts);
                this.titleRect = new Rect(ScreenScale.scaleX(5), 0, ScreenScale.scaleX(475), this.titleHeight);
                this.titleBaseY = 500;
                break;
            }
        }
        // Confetti is reloaded with every title, so refreshAssets picks up a changed confetti
        // style.
        this.loadConfetti(((HappyBirthdayCakeLite)this.getContext()).confettiIndex);
        switch (SwitchMap.greetingAnimation[((HappyBirthdayCakeLite)this.getContext()).animationType - 1]) {
            case 1: {
                // Damped bounce: vertical title position for each animation step
                this.waveOffsets = new short[500];
                // Each step's bottom is base - |cos(i·π/58.82)| · base · e^(-i/80). At scale 1
                // with base 500: step 0 gives 0, step 29 about 492 (first landing), step 59 about
                // 260 (top of the first bounce), and by step 499 the bounce is under one pixel.
                for (int i = 0; i < 500; ++i) {
                    int base = ScreenScale.scaleY(this.titleBaseY);
                    double step = i;
                    double amplitude = base * Math.exp(-(step / 80.0));
                    this.waveOffsets[i] = (short)Math.round(base - Math.abs(Math.cos(step * Math.PI / 58.8235294117647) * amplitude));
                }
                break;
            }
            case 2: {
                // The fade shows the title fixed in place, with its bottom on the rest line.
                this.titleRect.top = ScreenScale.scaleY(this.titleBaseY) - this.titleHeight;
                this.titleRect.bottom = ScreenScale.scaleY(this.titleBaseY);
                // Stars are built once and then kept. Later title reloads only reuse them.
                if (this.starParticles == null) {
                    this.starParticles = new TouchBounds[30];
                    // Any sampleSize above 1 halves the star sheet; otherwise it is decoded at
                    // full size.
                    int tScaleSize = ((HappyBirthdayCakeLite)this.getContext()).sampleSize > 1 ? 2 : 1;
                    BitmapFactory.Options tSmallOpts = HappyBirthdayCakeLite.createDecodeOptions(tScaleSize);
                    Bitmap starBmp = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.stars_blue, tSmallOpts);
                    this.starSprite = new AnimatedSprite();
                    this.starFrames = 12;
                    this.starSprite.configure(starBmp, 20, this.starFrames, 6, AnimatedSprite.LOOP, AnimatedSprite.NOT_REVERSED, AnimatedSprite.PING_PONG, AnimatedSprite.NO_FILTER);
                    // 12 frames in 6 columns means 2 rows, so one sixth of the width and half the
                    // height is one frame.
                    this.starOffsetX = this.starSprite.getSheet().getWidth() / 6;
                    this.starOffsetY = this.starSprite.getSheet().getHeight() / 2;
                    for (int i = 0; i < 30; ++i) {
                        this.starParticles[i] = new TouchBounds();
                        this.resetStar(this.starParticles[i], true);
                        this.starParticles[i].setEnabled(true);
                    }
                }
                break;
            }
            default:
                break;
        }
        // A failed title decode leaves titleBitmap null; the exception is swallowed and
        // titleSourceRect keeps its old value.
        try {
            this.titleSourceRect = new Rect(0, 0, this.titleBitmap.getWidth(), this.titleBitmap.getHeight());
        }
        catch (Exception e) {
        }
    }

    /**
     * Takes the microphone's sound level. Sets strongBlow on the game screen when no dialog is
     * pending and the level is above AppConstants.STRONG_BLOW_LEVEL. strongBlow keeps setBlowing
     * from reversing the blow. It is cleared by blowing out, by resetCake and by Play.
     */
    public final void setSoundLevel(double level) {
        if (!this.isMenuShowing() && !((HappyBirthdayCakeLite)this.getContext()).dialogRequested && level > AppConstants.STRONG_BLOW_LEVEL) {
            this.strongBlow = true;
        }
    }

    /**
     * The sprites array is replaced first and filled only up to confettiTypes, so with 2 colours
     * the last two slots stay null.
     */
    public final void loadConfetti(int colorIndex) {
        this.confettiSprites = new AnimatedSprite[4];
        for (int i = 0; i < 4; ++i) {
            this.confettiSprites[i] = null;
        }
        Bitmap[] confettiBitmaps = new Bitmap[4];
        System.gc();
        BitmapFactory.Options fullOpts = HappyBirthdayCakeLite.createDecodeOptions(1);
        BitmapFactory.Options scaledOpts = HappyBirthdayCakeLite.createDecodeOptions(((HappyBirthdayCakeLite)this.getContext()).sampleSize);
        int colsPerSheet;
        int frameRate;
        // Style 0: four colours at full size, 8 frames in one row played ping-pong, pieces
        // scaleX(40) by scaleY(16) with no size variation, falling 2 to 4 pixels a frame.
        switch (colorIndex) {
            case 0: {
                confettiBitmaps[0] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_1_red, fullOpts);
                confettiBitmaps[1] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_1_green, fullOpts);
                confettiBitmaps[2] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_1_purple, fullOpts);
                confettiBitmaps[3] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_1_yellow, fullOpts);
                colsPerSheet = 8;
                this.confettiFrames = 8;
                this.confettiSpreadX = ScreenScale.scaleX(40);
                this.confettiSpreadY = ScreenScale.scaleY(16);
                this.confettiPingPong = AnimatedSprite.PING_PONG;
                this.confettiSpeedBase = 2;
                this.confettiSpeedRange = 3;
                frameRate = 20;
                this.confettiTypes = 4;
                this.confettiCount = 200;
                this.confettiSpeedMin = 0.0;
                break;
            }
            // Style 2: two colours, 43 frames laid 9 per row. A piece is one frame of the decoded
            // sheet scaled back up by sampleSize. For example, a sheet decoded 450 wide at
            // sampleSize 2 gives 2 × scaleX(50).
            case 2: {
                confettiBitmaps[0] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_3_red, scaledOpts);
                confettiBitmaps[1] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_3_purple, scaledOpts);
                confettiBitmaps[2] = null;
                confettiBitmaps[3] = null;
                colsPerSheet = 9;
                this.confettiFrames = 43;
                this.confettiSpreadX = ((HappyBirthdayCakeLite)this.getContext()).sampleSize * ScreenScale.scaleX(confettiBitmaps[0].getWidth() / 9);
                this.confettiSpreadY = ((HappyBirthdayCakeLite)this.getContext()).sampleSize * ScreenScale.scaleY(confettiBitmaps[0].getHeight() / 5);
                this.confettiPingPong = AnimatedSprite.NO_PING_PONG;
                this.confettiSpeedBase = 5;
                this.confettiSpeedRange = 5;
                frameRate = 20;
                this.confettiTypes = 2;
                this.confettiCount = 150;
                this.confettiSpeedMin = 0.4;
                break;
            }
            // Any other index: four colours, 28 frames in 7 columns and 4 rows, 40 frames per
            // second, falling 4 to 7 pixels a frame.
            default: {
                confettiBitmaps[0] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_2_red, scaledOpts);
                confettiBitmaps[1] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_2_green, scaledOpts);
                confettiBitmaps[2] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_2_blue, scaledOpts);
                confettiBitmaps[3] = ((HappyBirthdayCakeLite)this.getContext()).decryptBitmapFromRaw(R.raw.confetti_2_yellow, scaledOpts);
                colsPerSheet = 7;
                this.confettiFrames = 28;
                this.confettiSpreadX = ((HappyBirthdayCakeLite)this.getContext()).sampleSize * ScreenScale.scaleX(confettiBitmaps[0].getWidth() / 7);
                this.confettiSpreadY = ((HappyBirthdayCakeLite)this.getContext()).sampleSize * ScreenScale.scaleY(confettiBitmaps[0].getHeight() / 4);
                this.confettiPingPong = AnimatedSprite.NO_PING_PONG;
                this.confettiSpeedBase = 4;
                this.confettiSpeedRange = 4;
                frameRate = 40;
                this.confettiTypes = 4;
                this.confettiCount = 200;
                this.confettiSpeedMin = 0.4;
                break;
            }
        }
        // Each sprite takes its colour sheet, and the local slot is cleared so the array keeps no
        // second reference.
        for (int i = 0; i < this.confettiTypes; ++i) {
            this.confettiSprites[i] = new AnimatedSprite();
            this.confettiSprites[i].configure(confettiBitmaps[i], frameRate, this.confettiFrames, colsPerSheet, AnimatedSprite.LOOP, AnimatedSprite.NOT_REVERSED, this.confettiPingPong, AnimatedSprite.NO_FILTER);
            confettiBitmaps[i] = null;
        }
        // A new piece array replaces the old one, and initConfetti fills it, so a style change
        // restarts the confetti from above the screen.
        this.confetti = new TouchBounds[this.confettiCount];
        this.initConfetti();
    }

    /**
     * Ignored while a menu is showing or a dialog is requested, and blowing is forced off in that
     * case. Starting to blow plays the blow sheet forward. Stopping before the last frame plays it
     * back from frame 15 at most, unless strongBlow is set. Once the last frame is reached, stopping
     * leaves the sheet where it is.
     */
    public final void setBlowing(Boolean blowing) {
        if (!this.isMenuShowing() && !((HappyBirthdayCakeLite)this.getContext()).dialogRequested) {
            // While blowing, the sheet plays forward toward the last frame, which onDraw treats as
            // blown out.
            this.blowing = blowing;
            if (this.blowing) {
                this.cakeSprite.reverse = false;
            } else if (this.cakeSprite.getCurrentFrame() < this.cakeSprite.getFrameCount() - 1 && !this.strongBlow) {
                this.cakeSprite.reverse = true;
                // Rewinding starts from frame 15 at most, so stopping at frame 30 of 53 jumps back
                // to 15 and plays down to 0, where the flame loop shows again.
                if (this.cakeSprite.getCurrentFrame() > 15) {
                    this.cakeSprite.setCurrentFrame(15);
                }
            }
        } else {
            // Outside the game screen or while a dialog is requested, blowing is forced off, so a
            // menu can't leave it stuck on.
            this.blowing = false;
        }
    }

    /**
     * Returns from a finished run to the title. It clears all per-run flags, rewinds the blow
     * sheet and the envelope, reseeds confetti and stars, and stops the sound.
     */
    public final void resetCake() {
        AppPreferences.appendDebugData(this.getContext(), "resetCake");
        ((HappyBirthdayCakeLite)this.getContext()).stopRecording();
        this.titleReady = false;
        this.confettiStopped = false;
        this.endTime = -1L;
        this.cakeBlown = false;
        this.blownHandled = false;
        this.animationProgress = 0;
        this.strongBlow = false;
        this.blowing = false;
        this.scrollReady = false;
        this.envelopeTouched = false;
        this.cardShown = false;
        this.titleScreenActive = true;
        // Both sheets may still be null if this runs before surfaceCreated built them.
        if (this.cakeSprite != null) {
            this.cakeSprite.setCurrentFrame(0);
            this.cakeSprite.reverse = false;
        }
        if (this.greetingSprite != null) {
            this.greetingSprite.setCurrentFrame(0);
            this.greetingSprite.reverse = false;
        }
        // New confetti positions above the screen, so the next run's confetti falls in fresh.
        this.initConfetti();
        if (this.starParticles != null) {
            for (int i = 0; i < 30; ++i) {
                this.starParticles[i].setEnabled(true);
            }
        }
        ((HappyBirthdayCakeLite)this.getContext()).soundPlayer.stopAll();
        // Music is rewound rather than reloaded; Play loads the occasion's track again.
        MusicPlayer.rewind();
    }

    /**
     * Puts the menu strip back on the title screen at rest.
     */
    public final void resetScroll() {
        this.scrollPosition = 0;
        this.titleScreenActive = true;
        this.cakeScreenActive = false;
        this.selectScreenActive = false;
        this.optionsScreenActive = false;
        this.scrollPosition = ScreenScale.scaleX(0);
    }

    /**
     * Per screen: in greeting mode on the title it leaves that mode; from the menus it slides one
     * screen back; in the game it stops sound and returns to the title. On the plain title
     * backHandled stays false so the activity can handle the key.
     */
    public final void handleBackPress() {
        this.backHandled = false;
        if (!this.destroyed) {
            AppPreferences.appendDebugData(this.getContext(), "processBackKeyPressed");
            if (this.screenState == ScreenState.IDLE) {
                // Reloads run with rendering set inside renderLock, so waitForHandlers also waits
                // for them.
                if (this.titleScreenActive && ((HappyBirthdayCakeLite)this.getContext()).hasGreetingLink) {
                    synchronized (this.renderLock) {
                        this.rendering = true;
                        this.resetGame();
                        this.rendering = false;
                    }
                    this.backHandled = true;
                } else if (this.cakeScreenActive) {
                    this.scrollTarget = this.scrollPosition;
                    this.screenState = ScreenState.MENU_TO_TITLE;
                    this.backHandled = true;
                } else if (this.selectScreenActive) {
                    // Back from the select screen rebuilds the images for cakeIndex, so a browsed
                    // cake is not kept unless Select was pressed.
                    synchronized (this.renderLock) {
                        this.rendering = true;
                        this.loadCakeBitmap();
                        this.rendering = false;
                    }
                    this.scrollTarget = this.scrollPosition;
                    this.screenState = ScreenState.SELECT_TO_OPTIONS;
                    this.backHandled = true;
                } else if (this.optionsScreenActive) {
                    this.scrollTarget = this.scrollPosition;
                    this.screenState = ScreenState.OPTIONS_TO_MENU;
                    this.backHandled = true;
                } else if (!this.isMenuShowing()) {
                    if (MusicPlayer.isPlaying()) {
                        MusicPlayer.stop();
                    }
                    ((HappyBirthdayCakeLite)this.getContext()).soundPlayer.stopAll();
                    synchronized (this.renderLock) {
                        this.rendering = true;
                        this.resetCake();
                        this.rendering = false;
                    }
                    this.backHandled = true;
                }
            } else {
                // Mid-slide the key is consumed and nothing changes.
                this.backHandled = true;
            }
        }
    }

    /**
     * Button visibility is updated first. Then the cake background is rebuilt for cakeIndex, and
     * the title, title animation and confetti for the current occasion, animation type and
     * confetti style.
     */
    public final void refreshAssets() {
        // Visibility is set before the heavy reloads. The activity then updates its ads for the
        // new state.
        this.updateOptionsButtons();
        this.updateAdsButton();
        this.loadCakeBitmap();
        this.loadTitleBitmap();
        ((HappyBirthdayCakeLite)this.getContext()).updateAdVisibility();
    }

    /**
     * Marks the surface destroyed so onDraw draws nothing, asks the thread to stop, waits for any
     * render in progress, then drops references so the images can be collected.
     */
    public final void cleanup() {
        AppPreferences.appendDebugData(this.getContext(), "gs:cleanup");
        this.destroyed = true;
        if (this.drawThread != null) {
            this.drawThread.setRunning(false);
        }
        this.waitForHandlers();
        // The counts 4, 6 and 3 below match the menu arrays surfaceCreated builds.
        for (int i = 0; i < this.confettiTypes; ++i) {
            this.confettiSprites[i] = null;
        }
        this.confettiSprites = null;
        this.confetti = null;
        if (this.titleMenu != null) {
            for (int i = 0; i < 4; ++i) {
                this.titleMenu[i] = null;
            }
        }
        this.titleMenu = null;
        if (this.cakeMenu != null) {
            for (int i = 0; i < 6; ++i) {
                this.cakeMenu[i] = null;
            }
        }
        this.cakeMenu = null;
        if (this.selectMenu != null) {
            for (int i = 0; i < 3; ++i) {
                this.selectMenu[i] = null;
            }
        }
        this.selectMenu = null;
        this.random = null;
        this.flameSprite = null;
        this.cakeSprite = null;
        this.blowArrowSprite = null;
        this.envLightSprite = null;
        this.greetingSprite = null;
        this.background = null;
        this.backgroundRect = null;
        this.currentCakeBitmap = null;
        this.blurredBackground = null;
        this.blurredBackgroundRect = null;
        this.titleBitmap = null;
        this.frameBitmap = null;
        this.magnetFont = null;
        this.menuFont = null;
        this.titleFont = null;
        this.letterPBitmap = null;
        this.letterLBitmap = null;
        this.letterABitmap = null;
        this.letterYBitmap = null;
        this.letterPSource = null;
        this.letterLSource = null;
        this.letterASource = null;
        this.letterYSource = null;
        this.letterPDest = null;
        this.letterLDest = null;
        this.letterADest = null;
        this.letterYDest = null;
        this.waveOffsets = null;
        this.scrollReady = false;
    }

    @Override
    @SuppressLint("WrongCall")
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn after the surface is destroyed or cleaned up. A null canvas is skipped.
        if (canvas != null && !this.destroyed) {
            synchronized (this.renderLock) {
                this.rendering = true;
                // Built once, from the view's size at the first frame.
                if (this.screenRect == null) {
                    this.screenRect = new Rect(0, 0, this.getWidth(), this.getHeight());
                }
                if (this.isMenuShowing()) {
                    // Every menu screen draws over the blurred backdrop of the current cake.
                    canvas.drawBitmap(this.blurredBackground, this.blurredBackgroundRect, this.screenRect, null);
                    // Re-evaluated every menu frame, so the adFree button follows purchases without
                    // an explicit refresh.
                    this.updateAdsButton();
                    if (this.selectScreenActive || this.screenState == ScreenState.OPTIONS_TO_SELECT) {
                        // This runs only after release with an offset left. An offset below
                        // scaleX(80) snaps back to 0. A larger one keeps moving by scrollVelocity
                        // until updateScroll swaps, e.g. -100 with velocity -20 gives -120, -140 …
                        // until the swap threshold. Arrow taps set exactly scaleX(80), so they
                        // animate rather than snap.
                        if (this.dragStartX == -1 && this.scrollOffset != 0) {
                            if (Math.abs(this.scrollOffset) < ScreenScale.scaleX(80)) {
                                this.snapping = false;
                                this.scrollVelocity = 0;
                                this.scrollOffset = 0;
                            } else {
                                this.scrollOffset = this.scrollOffset + this.scrollVelocity;
                            }
                            this.updateScroll();
                        }
                        int currentTop = ScreenScale.scaleY(109);
                        int currentBottom = ScreenScale.scaleY(571);
                        int currentWidth = (currentBottom - currentTop) * this.currentCakeBitmap.getWidth() / this.currentCakeBitmap.getHeight();
                        int currentLeft = ScreenScale.scaleX(240) - currentWidth / 2;
                        int nextGap = ScreenScale.scaleX(100);
                        // The carousel lives on the fourth screen of the strip, three screen
                        // widths right. At rest scrollPosition is scaleX(-1440), which cancels
                        // those three widths when screenWidth equals scaleX(480).
                        int currentLeft2 = currentLeft + (this.scrollPosition + ScreenScale.screenWidth * 3);
                        Rect titleFrameRect = new Rect(this.frameRect.left + this.scrollPosition + ScreenScale.screenWidth * 3, this.frameRect.top, this.frameRect.right + this.scrollPosition + ScreenScale.screenWidth * 3, this.frameRect.bottom);
                        synchronized (this.bitmapLock) {
                            try {
                                canvas.drawBitmap(this.currentCakeBitmap, new Rect(0, 0, this.currentCakeBitmap.getWidth(), this.currentCakeBitmap.getHeight()), new Rect(this.scrollOffset + currentLeft2, currentTop, this.scrollOffset + currentLeft2 + currentWidth, currentBottom), null);
                            }
                            catch (Exception e) {
                            }
                            if (this.screenState == ScreenState.IDLE) {
                                int nextLeft;
                                // The neighbour sits scaleX(100) beyond the current cake, on the
                                // right while dragging left and on the left otherwise. At scale 1,
                                // left 125, width 231 and offset -50 put it at 406. It is drawn
                                // only while idle.
                                if (this.scrollOffset <= 0) {
                                    nextLeft = currentLeft2 + currentWidth + nextGap + this.scrollOffset;
                                } else {
                                    nextLeft = currentLeft2 - nextGap - currentWidth + this.scrollOffset;
                                }
                                try {
                                    canvas.drawBitmap(this.nextCakeBitmap, new Rect(0, 0, this.nextCakeBitmap.getWidth(), this.nextCakeBitmap.getHeight()), new Rect(nextLeft, currentTop, currentWidth + nextLeft, currentBottom), null);
                                }
                                catch (Exception e) {
                                }
                            }
                        }
                        // The frame is drawn after the cakes, so it covers their edges.
                        canvas.drawBitmap(this.frameBitmap, new Rect(0, 0, this.frameBitmap.getWidth(), this.frameBitmap.getHeight()), titleFrameRect, null);
                    }
                    // Slides run with no frame delay for smoothness. Idle menus use 30 ms.
                    if (this.screenState != ScreenState.IDLE) {
                        if (this.drawThread != null) {
                            this.drawThread.frameDelayMs = 0;
                        }
                        // The three backward slides move the strip right; all others move it left.
                        if (this.screenState != ScreenState.MENU_TO_TITLE && this.screenState != ScreenState.OPTIONS_TO_MENU && this.screenState != ScreenState.SELECT_TO_OPTIONS) {
                            this.scrollPosition -= this.scrollSpeed;
                        } else {
                            this.scrollPosition += this.scrollSpeed;
                        }
                        // Speed grows by 4 × sampleSize per frame for the first scaleX(240), then
                        // shrinks back toward the floor of 4. With sampleSize 1 at scale 1 the
                        // distance runs 4, 12, 24 … 220, 264, 304 … 472, 480, finishing in 20
                        // frames.
                        int distanceTravelled = Math.abs(this.scrollPosition - this.scrollTarget);
                        if (distanceTravelled <= ScreenScale.scaleX(240)) {
                            this.scrollSpeed = ((HappyBirthdayCakeLite)this.getContext()).sampleSize * 2 * 2 + this.scrollSpeed;
                        } else {
                            this.scrollSpeed -= ((HappyBirthdayCakeLite)this.getContext()).sampleSize * 2 * 2;
                            if (this.scrollSpeed <= 4) {
                                this.scrollSpeed = 4;
                            }
                        }
                        // Once a full screen width is covered, the strip is set exactly to the
                        // destination's rest position. This removes any overshoot, and the
                        // active-screen flags are switched.
                        if (distanceTravelled >= ScreenScale.screenWidth) {
                            this.scrollSpeed = 4;
                            // By outcome, cases 1 and 4 land on the cake menu, 2 on the title, 3
                            // and 6 on the options and 5 on the select screen. Case 5 re-reads
                            // cakeIndex into currentCake, and case 6 drops the carousel image.
                            switch (SwitchMap.screenState[this.screenState - 1]) {
                                case 1: {
                                    this.titleScreenActive = false;
                                    this.cakeScreenActive = true;
                                    this.selectScreenActive = false;
                                    this.optionsScreenActive = false;
                                    this.scrollPosition = ScreenScale.scaleX(-480);
                                    break;
                                }
                                case 2: {
                                    this.titleScreenActive = true;
                                    this.cakeScreenActive = false;
                                    this.selectScreenActive = false;
                                    this.optionsScreenActive = false;
                                    this.scrollPosition = ScreenScale.scaleX(0);
                                    break;
                                }
                                case 3: {
                                    this.titleScreenActive = false;
                                    this.cakeScreenActive = false;
                                    this.selectScreenActive = false;
                                    this.optionsScreenActive = true;
                                    this.scrollPosition = ScreenScale.scaleX(-960);
                                    break;
                                }
                                case 4: {
                                    this.titleScreenActive = false;
                                    this.cakeScreenActive = true;
                                    this.optionsScreenActive = false;
                                    this.selectScreenActive = false;
                                    this.scrollPosition = ScreenScale.scaleX(-480);
                                    break;
                                }
                                case 5: {
                                    this.titleScreenActive = false;
                                    this.cakeScreenActive = false;
                                    this.selectScreenActive = true;
                                    this.optionsScreenActive = false;
                                    this.currentCake = ((HappyBirthdayCakeLite)this.getContext()).cakeIndex;
                                    this.scrollPosition = ScreenScale.scaleX(-1440);
                                    this.snapping = false;
                                    break;
                                }
                                case 6: {
                                    this.titleScreenActive = false;
                                    this.cakeScreenActive = false;
                                    this.selectScreenActive = false;
                                    this.optionsScreenActive = true;
                                    this.scrollPosition = ScreenScale.scaleX(-960);
                                    this.currentCakeBitmap = null;
                                    break;
                                }
                                default:
                                    break;
                            }
                            this.screenState = ScreenState.IDLE;
                        }
                    } else if (this.drawThread != null) {
                        this.drawThread.frameDelayMs = 30;
                    }
                    // Every menu is drawn each frame, shifted by scrollPosition. Items laid out
                    // whole screens to the right show only while the strip is slid over to them.
                    for (int i = 0; i < this.titleMenu.length; ++i) {
                        this.titleMenu[i].draw(canvas, this.scrollPosition);
                    }
                    // The PLAY letters are drawn over the play button only while it is not
                    // pressed. They jitter around their home rects and shift horizontally with the
                    // strip.
                    if (!this.titleMenu[0].selected && this.letterPDest != null) {
                        if (this.drawThread.lastFrameTime > this.lastWaveTime) {
                            this.lastWaveTime = this.drawThread.lastFrameTime;
                            this.letterPCurrent = this.jitterRect(this.letterPCurrent, this.letterPDest);
                            this.letterLCurrent = this.jitterRect(this.letterLCurrent, this.letterLDest);
                            this.letterACurrent = this.jitterRect(this.letterACurrent, this.letterADest);
                            this.letterYCurrent = this.jitterRect(this.letterYCurrent, this.letterYDest);
                        }
                        Rect offsetPBounds = new Rect(this.letterPCurrent);
                        Rect offsetLBounds = new Rect(this.letterLCurrent);
                        Rect offsetABounds = new Rect(this.letterACurrent);
                        Rect offsetYBounds = new Rect(this.letterYCurrent);
                        offsetPBounds.left += this.scrollPosition;
                        offsetPBounds.right += this.scrollPosition;
                        offsetLBounds.left += this.scrollPosition;
                        offsetLBounds.right += this.scrollPosition;
                        offsetABounds.left += this.scrollPosition;
                        offsetABounds.right += this.scrollPosition;
                        offsetYBounds.left += this.scrollPosition;
                        offsetYBounds.right += this.scrollPosition;
                        canvas.drawBitmap(this.letterPBitmap, this.letterPSource, offsetPBounds, null);
                        canvas.drawBitmap(this.letterLBitmap, this.letterLSource, offsetLBounds, null);
                        canvas.drawBitmap(this.letterABitmap, this.letterASource, offsetABounds, null);
                        canvas.drawBitmap(this.letterYBitmap, this.letterYSource, offsetYBounds, null);
                    }
                    for (int i = 0; i < this.cakeMenu.length; ++i) {
                        this.cakeMenu[i].draw(canvas, this.scrollPosition);
                    }
                    for (int i = 0; i < this.selectMenu.length; ++i) {
                        this.selectMenu[i].draw(canvas, this.scrollPosition);
                    }
                    for (int i = 0; i < this.optionsMenu.length; ++i) {
                        this.optionsMenu[i].draw(canvas, this.scrollPosition);
                    }
                } else {
                    // The game screen always runs with no frame delay.
                    if (this.drawThread != null) {
                        this.drawThread.frameDelayMs = 0;
                    }
                    synchronized (this.bitmapLock) {
                        canvas.drawBitmap(this.background, this.backgroundRect, this.screenRect, null);
                    }
                    // The blow arrow hint shows until the blow-out has been handled.
                    if (this.cakeSprite != null && this.flameSprite != null && this.drawThread != null) {
                        if (!this.blownHandled && !this.isMenuShowing()) {
                            this.blowArrowSprite.draw(canvas, this.drawThread.lastFrameTime);
                        }
                        // The looping flame shows only while not blowing and with the blow sheet
                        // at frame 0; otherwise the blow sheet plays forward or backward.
                        if (!this.blowing && this.cakeSprite.getCurrentFrame() == 0) {
                            this.flameSprite.draw(canvas, this.drawThread.lastFrameTime);
                        } else {
                            this.cakeSprite.draw(canvas, this.drawThread.lastFrameTime);
                        }
                        // Reaching the last blow frame is what counts as blown out; it also clears
                        // strongBlow.
                        if (this.cakeSprite.getCurrentFrame() == this.cakeSprite.getFrameCount() - 1) {
                            this.cakeBlown = true;
                            this.strongBlow = false;
                            AppPreferences.candleNeverBlownOut = false;
                        }
                    }
                    // Confetti waits until the title animation sets titleReady.
                    if (this.titleReady) {
                        this.drawConfetti(canvas);
                    }
                    // Checked on every frame; a TimeoutDialogTask is posted for each frame while all
                    // four conditions hold.
                    if (!this.cakeBlown && !MusicPlayer.isPlaying() && AppPreferences.blowInstructionsNeverShown && AppPreferences.candleNeverBlownOut) {
                        ((HappyBirthdayCakeLite)this.getContext()).runOnUiThread(new TimeoutDialogTask(this));
                    }
                    // Runs once per blow-out. It stops the microphone, plays the finish sound and,
                    // for the applause ending, the applause sound, then starts the timeout.
                    if (this.cakeBlown && !this.blownHandled) {
                        ((HappyBirthdayCakeLite)this.getContext()).stopRecording();
                        this.blownHandled = true;
                        ((HappyBirthdayCakeLite)this.getContext()).soundPlayer.play(AppConstants.FINISHED_SOUND);
                        if (((HappyBirthdayCakeLite)this.getContext()).animationType == EndingGreetingMode.APPLAUSE) {
                            ((HappyBirthdayCakeLite)this.getContext()).soundPlayer.play(AppConstants.APPLAUSE_SOUND);
                        }
                        this.endTime = this.drawThread.lastFrameTime + AppConstants.TIMEOUT_MS;
                    }
                    // The title animation continues every frame after the blow-out.
                    if (this.cakeBlown) {
                        this.drawTitle(canvas);
                    }
                    // Confetti stops only after the timeout, with the greeting finished, no music
                    // playing and the envelope not touched. drawConfetti then drains pieces as
                    // they leave the screen.
                    if (this.endTime != -1L && this.drawThread.lastFrameTime >= this.endTime && this.greetingFinished && !((HappyBirthdayCakeLite)this.getContext()).soundPlayer.isMusicPlaying() && !this.envelopeTouched) {
                        this.confettiStopped = true;
                    }
                    if (!this.isMenuShowing()) {
                        switch (SwitchMap.messageStyle[((HappyBirthdayCakeLite)this.getContext()).messageStyle - 1]) {
                            case 2: {
                                Rect eBounds = new Rect(this.envLightSprite.destRect);
                                // Until the envelope is touched, only the wobbling light frame is
                                // drawn. The break skips the opening sheet.
                                if (!this.envelopeTouched && this.greetingSprite.getCurrentFrame() == 0) {
                                    // The wobble steps at most once per 100 ms of frame time. A
                                    // positive offset insets the rect and a negative one enlarges
                                    // it.
                                    if (this.drawThread.lastFrameTime > this.lastWobbleTime + 100L) {
                                        this.wobbleOffset += this.wobbleStep;
                                        if (this.wobbleOffset < -3 || this.wobbleOffset > 3) {
                                            this.wobbleStep *= -1;
                                        }
                                        this.lastWobbleTime = this.drawThread.lastFrameTime;
                                    }
                                    eBounds.top += this.wobbleOffset;
                                    eBounds.left += this.wobbleOffset;
                                    eBounds.bottom -= this.wobbleOffset;
                                    eBounds.right -= this.wobbleOffset;
                                    this.envLightSprite.drawFrameInto(canvas, 0, eBounds);
                                    break;
                                }
                                this.greetingSprite.draw(canvas, this.drawThread.lastFrameTime);
                                // At the last frame of the forward opening, the prompt dialog is
                                // posted once. cardShown also stops drawConfetti from
                                // returning to the title afterwards.
                                if (!this.cardShown && this.greetingSprite.getCurrentFrame() == this.greetingSprite.getFrameCount() - 1 && !this.greetingSprite.reverse) {
                                    this.cardShown = true;
                                    ((HappyBirthdayCakeLite)this.getContext()).runOnUiThread(new PromptDialogTask(this));
                                }
                                break;
                            }
                            default: {
                                // The text scrolls along y scaleY(520) once scrollReady is set.
                                // For example, a text 600 wide starting at 479 passes -600 after
                                // 270 frames, which sets greetingFinished.
                                if (this.scrollReady && this.magnetFont != null) {
                                    this.magnetFont.drawText(canvas, ((HappyBirthdayCakeLite)this.getContext()).envelopeText, this.magnetX, ScreenScale.scaleY(520));
                                    if (this.magnetX >= -this.magnetTextWidth) {
                                        this.magnetX -= 4;
                                    }
                                    if (this.magnetX <= -this.magnetTextWidth) {
                                        this.greetingFinished = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // Cleared at the end of every drawn frame, still inside renderLock.
                this.rendering = false;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int i = 0;
        // While the activity shows any dialog, every touch is swallowed and still reported as
        // handled.
        if (!((HappyBirthdayCakeLite)this.getContext()).isAnyDialogShowing()) {
            // Down marks the button under the finger as pressed on the active screen. The added
            // offsets map screen x into the strip, where each menu screen lies one screen width
            // further right.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.touchDownX = (int)event.getX();
                this.touchDownY = (int)event.getY();
                // The drag start is set only when no drag is open; ACTION_UP resets it to -1.
                if (this.dragStartX == -1) {
                    this.dragStartX = this.touchDownX;
                }
                if (this.titleScreenActive) {
                    this.pressButton(this.titleMenu, (int)event.getX(), (int)event.getY());
                }
                if (this.cakeScreenActive) {
                    this.pressButton(this.cakeMenu, this.touchDownX + ScreenScale.screenWidth, this.touchDownY);
                }
                if (this.optionsScreenActive) {
                    this.pressButton(this.optionsMenu, this.touchDownX + ScreenScale.screenWidth * 2, this.touchDownY);
                }
                if (this.selectScreenActive) {
                    this.pressButton(this.selectMenu, this.touchDownX + ScreenScale.screenWidth * 3, this.touchDownY);
                }
                this.snapping = false;
            }
            // Cake dragging only happens inside the frame on the idle select screen. The offset
            // grows by the movement since the previous event.
            if (event.getAction() == MotionEvent.ACTION_MOVE && this.selectScreenActive && this.screenState == ScreenState.IDLE && this.frameRect.contains((int)event.getX(), (int)event.getY())) {
                this.dragX = (int)event.getX();
                // The offset grows by the movement since the last event, e.g. a previous x of 200
                // and a move to 180 add -20.
                this.scrollOffset = this.scrollOffset + (this.dragX - this.dragStartX);
                this.dragStartX = this.dragX;
                this.updateScroll();
            }
            if (event.getAction() == MotionEvent.ACTION_UP && !this.inputBlocked) {
                // A release with the cake off centre and no velocity gets ±20 per frame in the
                // direction of the whole drag. For example, down at 300 and last move at 220 give
                // -80, so -20. A zero drag is treated as +1, so +20.
                if (this.scrollOffset != 0 && this.scrollVelocity == 0) {
                    int delta = this.dragX - this.touchDownX;
                    if (delta == 0) {
                        delta = 1;
                    }
                    this.scrollVelocity = delta / Math.abs(delta) * 20;
                }
                this.dragStartX = -1;
                // Only ACTION_UP events reach the gesture detector here.
                this.gestureDetector.onTouchEvent(event);
                if (this.screenState == ScreenState.IDLE) {
                    if (this.titleScreenActive) {
                        switch (this.findPressedButton(this.titleMenu, (int)event.getX(), (int)event.getY())) {
                            case 0: {
                                AppPreferences.appendDebugData(this.getContext(), "playBtn");
                                System.gc();
                                ((HappyBirthdayCakeLite)this.getContext()).playCheerSounds();
                                ((HappyBirthdayCakeLite)this.getContext()).startRecording();
                                // If the single-product ad ownership differs from the value
                                // recorded at the last load, the background is rebuilt with or
                                // without its overlay before the run.
                                if (Boolean.valueOf(((HappyBirthdayCakeLite)this.getContext()).ownedProducts.contains("com.beldanix.bday.eliminate_ads")) != this.adsEliminated) {
                                    this.loadCakeBitmap();
                                }
                                if (MusicPlayer.isPlaying()) {
                                    MusicPlayer.stop();
                                }
                                // The track is chosen through SwitchMap.occasion at occasionType -
                                // 1. Cases 7 and 8 share one track.
                                switch (SwitchMap.occasion[((HappyBirthdayCakeLite)this.getContext()).occasionType - 1]) {
                                    case 2: {
                                        MusicPlayer.load(this.getContext(), R.raw.anniversary_music);
                                        break;
                                    }
                                    case 3: {
                                        MusicPlayer.load(this.getContext(), R.raw.new_year_music);
                                        break;
                                    }
                                    case 4: {
                                        MusicPlayer.load(this.getContext(), R.raw.valentines_day_music);
                                        break;
                                    }
                                    case 5: {
                                        MusicPlayer.load(this.getContext(), R.raw.graduation_music);
                                        break;
                                    }
                                    case 6: {
                                        MusicPlayer.load(this.getContext(), R.raw.just_because_music);
                                        break;
                                    }
                                    case 7:
                                    case 8: {
                                        MusicPlayer.load(this.getContext(), R.raw.its_a_boy_music);
                                        break;
                                    }
                                    default: {
                                        MusicPlayer.load(this.getContext(), R.raw.bday_music);
                                        break;
                                    }
                                }
                                // The blow state is reset before the music starts, so a new run
                                // always begins with lit candles.
                                this.strongBlow = false;
                                this.blowing = false;
                                this.cakeSprite.setCurrentFrame(0);
                                this.cakeSprite.reverse = false;
                                MusicPlayer.play();
                                // The greeting text restarts at the right edge and its width is
                                // measured again, since envelopeText may have changed.
                                this.magnetX = ScreenScale.screenWidth - 1;
                                this.greetingFinished = false;
                                this.magnetTextWidth = this.magnetFont.measure(((HappyBirthdayCakeLite)this.getContext()).envelopeText);
                                this.titleScreenActive = false;
                                break;
                            }
                            case 1: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(19);
                                }
                                break;
                            }
                            case 2: {
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.TITLE_TO_MENU;
                                break;
                            }
                            case 3: {
                                this.resetGame();
                                break;
                            }
                            default:
                                break;
                        }
                        // After any release on the title, every title button is unmarked. The
                        // early return keeps the other screens from seeing this event.
                        try {
                            for (; i < this.titleMenu.length; ++i) {
                                if (this.titleMenu[i].selected) {
                                    this.titleMenu[i].selected = false;
                                }
                            }
                            return true;
                        }
                        catch (Exception e) {
                            return true;
                        }
                    }
                    if (this.cakeScreenActive) {
                        // The cake menu's items sit one screen width right, so the touch x is
                        // shifted to match.
                        switch (this.findPressedButton(this.cakeMenu, ScreenScale.screenWidth + (int)event.getX(), (int)event.getY())) {
                            case 0: {
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.MENU_TO_OPTIONS;
                                break;
                            }
                            case 1: {
                                ((HappyBirthdayCakeLite)this.getContext()).sendMode = ResultCode.SEND_GREETING;
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(4);
                                }
                                break;
                            }
                            case 2: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(7);
                                }
                                break;
                            }
                            case 3: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(8);
                                }
                                break;
                            }
                            // Case 4 opens a web address through a VIEW intent.
                            case 4: {
                                ((HappyBirthdayCakeLite)this.getContext()).startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://page.example/fans")));
                                break;
                            }
                            case 5: {
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.MENU_TO_TITLE;
                                break;
                            }
                            default:
                                break;
                        }
                        try {
                            for (; i < this.cakeMenu.length; ++i) {
                                if (this.cakeMenu[i].selected) {
                                    this.cakeMenu[i].selected = false;
                                }
                            }
                            return true;
                        }
                        catch (Exception e) {
                            return true;
                        }
                    }
                    if (this.optionsScreenActive) {
                        switch (this.findPressedButton(this.optionsMenu, ScreenScale.screenWidth * 2 + (int)event.getX(), (int)event.getY())) {
                            case 0: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(1);
                                }
                                break;
                            }
                            case 1: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(16);
                                }
                                break;
                            }
                            case 2: {
                                // The game background is recycled before the carousel image is
                                // decoded, so the two aren't held together. It isn't drawn while a
                                // menu shows, and leaving the select screen rebuilds it with
                                // loadCakeBitmap.
                                synchronized (this.bitmapLock) {
                                    if (this.background != null) {
                                        this.background.recycle();
                                    }
                                    this.background = null;
                                }
                                System.gc();
                                this.rightScrolling = false;
                                this.leftScrolling = false;
                                this.currentCake = ((HappyBirthdayCakeLite)this.getContext()).cakeIndex;
                                this.currentCakeBitmap = this.decodeCakeBitmap(this.currentCake, ((HappyBirthdayCakeLite)this.getContext()).cakeSampleSize, false);
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.OPTIONS_TO_SELECT;
                                break;
                            }
                            case 3: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(2);
                                }
                                break;
                            }
                            case 4: {
                                if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                    ((HappyBirthdayCakeLite)this.getContext()).showDialog(11);
                                }
                                break;
                            }
                            case 5: {
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.OPTIONS_TO_MENU;
                                break;
                            }
                            default:
                                break;
                        }
                        try {
                            for (; i < this.optionsMenu.length; ++i) {
                                if (this.optionsMenu[i].selected) {
                                    this.optionsMenu[i].selected = false;
                                }
                            }
                            return true;
                        }
                        catch (Exception e) {
                            return true;
                        }
                    }
                    if (this.selectScreenActive) {
                        int button = this.findPressedButton(this.selectMenu, ScreenScale.screenWidth * 3 + (int)event.getX(), (int)event.getY());
                        // A plain tap on the cake frame counts as "Select"
                        if (button == -1 && Math.abs(this.scrollOffset) <= 2 && Math.abs((int)event.getX() - this.touchDownX) <= 2 && Math.abs((int)event.getY() - this.touchDownY) <= 2 && this.frameRect.contains((int)event.getX(), (int)event.getY())) {
                            button = 2;
                        }
                        // The left arrow gives a positive offset and so brings in the lower cake;
                        // the right arrow gives a negative one and the higher cake.
                        switch (button) {
                            case 0: {
                                this.snapping = true;
                                this.scrollVelocity = ScreenScale.scaleX(80);
                                this.scrollOffset = ScreenScale.scaleX(80);
                                break;
                            }
                            case 1: {
                                this.snapping = true;
                                this.scrollVelocity = -ScreenScale.scaleX(80);
                                this.scrollOffset = -ScreenScale.scaleX(80);
                                break;
                            }
                            // Select centres the carousel, then stores the shown cake in the
                            // activity and the preferences, reloads the images and slides back to
                            // the options.
                            case 2: {
                                this.snapping = true;
                                this.scrollVelocity = 0;
                                this.scrollOffset = 0;
                                this.updateScroll();
                                ((HappyBirthdayCakeLite)this.getContext()).cakeIndex = this.currentCake;
                                AppPreferences.cakeIndex = this.currentCake;
                                this.loadCakeBitmap();
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.SELECT_TO_OPTIONS;
                                break;
                            }
                            // This case rebuilds the images from the unchanged cakeIndex, so the
                            // browsed cake is discarded.
                            case 3: {
                                this.snapping = true;
                                this.scrollVelocity = 0;
                                this.scrollOffset = 0;
                                this.updateScroll();
                                this.scrollTarget = this.scrollPosition;
                                this.screenState = ScreenState.SELECT_TO_OPTIONS;
                                this.loadCakeBitmap();
                                break;
                            }
                            default:
                                break;
                        }
                        int j = 0;
                        try {
                            for (; j < this.selectMenu.length; ++j) {
                                if (this.selectMenu[j].selected) {
                                    this.selectMenu[j].selected = false;
                                }
                            }
                            return true;
                        }
                        catch (Exception e) {
                            return true;
                        }
                    }
                }
                if (!this.isMenuShowing()) {
                    // The arrow hint is tappable only until the blow-out is handled. When
                    // recording failed the tap blows directly; otherwise it requests dialog 20 and
                    // records that the instructions were shown.
                    if (!this.blownHandled && this.blowArrowSprite.destRect.contains((int)event.getX(), (int)event.getY())) {
                        if (((HappyBirthdayCakeLite)this.getContext()).recordingFailed) {
                            this.setBlowing(true);
                        } else {
                            ((HappyBirthdayCakeLite)this.getContext()).dialogRequested = true;
                            if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                                AppPreferences.blowInstructionsNeverShown = false;
                                ((HappyBirthdayCakeLite)this.getContext()).showDialog(20);
                            }
                        }
                    }
                    // In the handwritten style, tapping the envelope starts the opening sheet from
                    // frame 0, which onDraw then plays.
                    if (((HappyBirthdayCakeLite)this.getContext()).messageStyle == GreetingMessageStyle.HANDWRITTEN && this.envLightSprite.destRect.contains((int)event.getX(), (int)event.getY())) {
                        this.envelopeTouched = true;
                        this.greetingSprite.setCurrentFrame(0);
                        this.greetingSprite.reverse = false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("GameSurface", "surfaceCreated()");
        AppPreferences.appendDebugData(this.getContext(), "surfaceCreated");
        // A new thread is made for every surface, since stopGameThread ends and discards the
        // previous one.
        this.drawThread = new DrawThread(this.getHolder(), this);
        AppPreferences.appendDebugData(this.getContext(), "initGraphics");
        // Fonts are built once and kept across surfaces. Two of them share the same glyph sheet
        // with a different last argument, and each clips to the full screen.
        if (this.menuFont == null) {
            this.menuFont = new BitmapFont(this.platschBitmap, this.getResources().openRawResource(R.raw.platsch_fnt), new Rect(0, 0, ScreenScale.screenWidth - 1, ScreenScale.screenHeight - 1), 19);
        }
        if (this.titleFont == null) {
            this.titleFont = new BitmapFont(this.platschBitmap, this.getResources().openRawResource(R.raw.platsch_fnt), new Rect(0, 0, ScreenScale.screenWidth - 1, ScreenScale.screenHeight - 1), 24);
        }
        if (this.magnetFont == null) {
            this.magnetFont = new BitmapFont(this.magnetBitmap, this.getResources().openRawResource(R.raw.alpha_fridge_magnets_fnt), new Rect(0, 0, ScreenScale.screenWidth - 1, ScreenScale.screenHeight - 1), 15);
            this.magnetTextWidth = this.magnetFont.measure(((HappyBirthdayCakeLite)this.getContext()).envelopeText);
        }
        // On the first surface this runs before the flame sprite exists, so positionCake does
        // nothing here; the call after the flame sprite is built places both sprites.
        if (this.background == null) {
            this.loadCakeBitmap();
        }
        if (this.titleBitmap == null) {
            this.loadTitleBitmap();
        }
        ((HappyBirthdayCakeLite)this.getContext()).updateAdVisibility();
        // Sprites are built once. The arrow hint is a 7-frame ping-pong loop at the bottom centre,
        // from scaleX(210) to scaleX(280) and scaleY(720) to scaleY(798).
        if (this.blowArrowSprite == null) {
            int arrowLeft = ScreenScale.scaleX(210);
            int arrowRight = ScreenScale.scaleX(280);
            int arrowTop = ScreenScale.scaleY(720);
            int arrowBottom = ScreenScale.scaleY(798);
            this.blowArrowSprite = new AnimatedSprite();
            this.blowArrowSprite.configure(this.blowArrowBitmap, 25, 7, 7, AnimatedSprite.LOOP, AnimatedSprite.NOT_REVERSED, AnimatedSprite.PING_PONG, AnimatedSprite.NO_FILTER);
            this.blowArrowSprite.destRect = new Rect(arrowLeft, arrowTop, arrowRight, arrowBottom);
        }
        // The blow sheet plays 53 frames, 8 per row, once, with no ping-pong. Its destRect comes
        // from positionCake.
        if (this.cakeSprite == null) {
            this.cakeSprite = new AnimatedSprite();
            this.cakeSprite.configure(this.blowBitmap, 130, 53, 8, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
        }
        if (this.envLightSprite == null) {
            int envLeft = ScreenScale.scaleX(175);
            int envRight = ScreenScale.scaleX(305);
            int envTop = ScreenScale.scaleY(550);
            int envBottom = ScreenScale.scaleY(648);
            this.envLightSprite = new AnimatedSprite();
            this.envLightSprite.configure(this.envLightBitmap, 5, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            this.envLightSprite.destRect = new Rect(envLeft, envTop, envRight, envBottom);
        }
        if (this.greetingSprite == null) {
            int greetingLeft = ScreenScale.scaleX(190);
            int greetingRight = ScreenScale.scaleX(290);
            int greetingTop = ScreenScale.scaleY(532);
            int greetingBottom = ScreenScale.scaleY(632);
            this.greetingSprite = new AnimatedSprite();
            this.greetingSprite.configure(this.envOpenBitmap, 12, 6, 3, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            this.greetingSprite.destRect = new Rect(greetingLeft, greetingTop, greetingRight, greetingBottom);
        }
        // The title animation restarts from its first step on each new surface.
        this.animationProgress = 0;
        // Menus are built once. Later surfaces reuse them, because the source bitmap fields are
        // cleared at the end of this method.
        if (this.titleMenu == null) {
            int playLeft = ScreenScale.scaleX(83);
            int playRight = ScreenScale.scaleX(397);
            int playTop = ScreenScale.scaleY(220);
            int playBottom = ScreenScale.scaleY(354);
            AnimatedSprite playNormal = new AnimatedSprite();
            playNormal.configure(this.playButtonBg, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            playNormal.destRect = new Rect(playLeft, playTop, playRight, playBottom);
            AnimatedSprite playPressed = new AnimatedSprite();
            playPressed.configure(this.playButtonPressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            playPressed.destRect = playNormal.destRect;
            this.letterPSource = new Rect(0, 0, this.letterPBitmap.getWidth(), this.letterPBitmap.getHeight());
            this.letterLSource = new Rect(0, 0, this.letterLBitmap.getWidth(), this.letterLBitmap.getHeight());
            this.letterASource = new Rect(0, 0, this.letterABitmap.getWidth(), this.letterABitmap.getHeight());
            this.letterYSource = new Rect(0, 0, this.letterYBitmap.getWidth(), this.letterYBitmap.getHeight());
            // The four letters sit side by side from scaleX(37) inside the play button, each as
            // wide as its scaled bitmap, and are centred vertically using A's height. At scale 1
            // with P 60 wide, P spans 120..180 and L starts at 180.
            int letterLeft = ScreenScale.scaleX(37) + playLeft;
            int letterCenterY = playPressed.destRect.top + (playPressed.destRect.height() - ScreenScale.scaleY(this.letterABitmap.getHeight())) / 2;
            this.letterPDest = new Rect(letterLeft, letterCenterY, ScreenScale.scaleX(this.letterPBitmap.getWidth()) + letterLeft, ScreenScale.scaleY(this.letterPBitmap.getHeight()) + letterCenterY);
            int letterLLeft = letterLeft + ScreenScale.scaleX(this.letterPBitmap.getWidth());
            this.letterLDest = new Rect(letterLLeft, letterCenterY, ScreenScale.scaleX(this.letterLBitmap.getWidth()) + letterLLeft, ScreenScale.scaleY(this.letterLBitmap.getHeight()) + letterCenterY);
            int letterALeft = letterLLeft + ScreenScale.scaleX(this.letterLBitmap.getWidth());
            this.letterADest = new Rect(letterALeft, letterCenterY, ScreenScale.scaleX(this.letterABitmap.getWidth()) + letterALeft, ScreenScale.scaleY(this.letterABitmap.getHeight()) + letterCenterY);
            int letterYLeft = letterALeft + ScreenScale.scaleX(this.letterABitmap.getWidth());
            this.letterYDest = new Rect(letterYLeft, letterCenterY, ScreenScale.scaleX(this.letterYBitmap.getWidth()) + letterYLeft, ScreenScale.scaleY(this.letterYBitmap.getHeight()) + letterCenterY);
            this.letterPCurrent = this.letterPDest;
            this.letterLCurrent = this.letterLDest;
            this.letterACurrent = this.letterADest;
            this.letterYCurrent = this.letterYDest;
            int optBtnLeft1 = ScreenScale.scaleX(70);
            int optBtnRight1 = ScreenScale.scaleX(410);
            int optBtnTop1 = ScreenScale.scaleY(680);
            int optBtnBottom1 = ScreenScale.scaleY(760);
            AnimatedSprite optMenuNormal = new AnimatedSprite();
            optMenuNormal.configure(this.menuPurpleUnpressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            optMenuNormal.destRect = new Rect(optBtnLeft1, optBtnTop1, optBtnRight1, optBtnBottom1);
            AnimatedSprite optMenuPressed = new AnimatedSprite();
            optMenuPressed.configure(this.menuPurplePressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            optMenuPressed.destRect = optMenuNormal.destRect;
            AnimatedSprite blueButtonNormal = new AnimatedSprite();
            blueButtonNormal.configure(this.menuBlueUnpressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            AnimatedSprite blueButtonPressed = new AnimatedSprite();
            blueButtonPressed.configure(this.menuBluePressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            // The ad-removal button is the purple row moved up by scaleY(80), so it spans
            // scaleY(600) to scaleY(680), just above Options.
            blueButtonNormal.destRect = new Rect(optMenuPressed.destRect);
            blueButtonNormal.destRect.offset(0, ScreenScale.scaleY(-80));
            blueButtonPressed.destRect = blueButtonNormal.destRect;
            this.titleMenu = new CanvasTextItem[4];
            this.titleMenu[0] = new CanvasTextItem("", playNormal, playPressed, this, this.menuFont);
            this.titleMenu[1] = new CanvasTextItem("Eliminate The Ads!", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.menuFont);
            this.titleMenu[2] = new CanvasTextItem("Options...", new AnimatedSprite(optMenuNormal), new AnimatedSprite(optMenuPressed), this, this.menuFont);
            blueButtonNormal.destRect.offset(0, ScreenScale.scaleY(-80));
            int optBtnLeft2 = ScreenScale.scaleX(15);
            int optBtnRight2 = ScreenScale.scaleX(465);
            int optBtnTop2 = ScreenScale.scaleY(680);
            int optBtnBottom2 = ScreenScale.scaleY(760);
            blueButtonNormal.destRect = new Rect(optBtnLeft2, optBtnTop2, optBtnRight2, optBtnBottom2);
            blueButtonPressed.destRect = blueButtonNormal.destRect;
            // The stop-viewing button spans scaleX(15) to scaleX(465) in the same row as Options;
            // updateOptionsButtons shows exactly one of them.
            this.titleMenu[3] = new CanvasTextItem("Stop viewing the greeting", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.menuFont);
            this.updateOptionsButtons();
            this.updateAdsButton();
            // The cake menu's column, scaleX(520) to scaleX(920), lies one 480-wide screen to the
            // right of scaleX(40)..scaleX(440).
            int smLeft = ScreenScale.scaleX(520);
            int smRight = ScreenScale.scaleX(920);
            int smTop = ScreenScale.scaleY(75);
            int smBottom = ScreenScale.scaleY(145);
            // From here the templates are reused. blueButtonPressed.destRect is the same
            // Rect as blueButtonNormal.destRect, so each offset moves both before the next
            // item is built. Cake menu rows at scale 1: 75, 175 (78 * 9 / 7 = 100), 253 and 331.
            blueButtonNormal.destRect = new Rect(smLeft, smTop, smRight, smBottom);
            blueButtonPressed.destRect = blueButtonNormal.destRect;
            AnimatedSprite cakeMenuNormal = new AnimatedSprite();
            cakeMenuNormal.configure(this.menuGreenUnpressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            AnimatedSprite cakeMenuPressed = new AnimatedSprite();
            cakeMenuPressed.configure(this.menuGreenPressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.FILTER);
            cakeMenuNormal.destRect = new Rect(blueButtonNormal.destRect);
            cakeMenuNormal.destRect.bottom += 5;
            cakeMenuPressed.destRect = cakeMenuNormal.destRect;
            int rowStep = ScreenScale.scaleY(78);
            this.cakeMenu = new CanvasTextItem[6];
            this.cakeMenu[0] = new CanvasTextItem("Customize !", new AnimatedSprite(cakeMenuNormal), new AnimatedSprite(cakeMenuPressed), this, this.menuFont);
            blueButtonPressed.destRect.offset(0, rowStep * 9 / 7);
            this.cakeMenu[1] = new CanvasTextItem("Send to a Friend", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.titleFont);
            blueButtonPressed.destRect.offset(0, rowStep);
            this.cakeMenu[2] = new CanvasTextItem("Greetings Inbox", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.titleFont);
            blueButtonPressed.destRect.offset(0, rowStep);
            // About and Like split one row. At scale 1 About spans 520..715, and Like, shifted by
            // 205, spans 725..920.
            blueButtonPressed.destRect.right -= ScreenScale.scaleX(205);
            this.cakeMenu[3] = new CanvasTextItem("About...", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.titleFont);
            blueButtonPressed.destRect.right += ScreenScale.scaleX(205);
            blueButtonPressed.destRect.left += ScreenScale.scaleX(205);
            this.cakeMenu[4] = new CanvasTextItem("Like!", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.titleFont);
            // Back on the cake menu is the purple Options button moved one screen width right.
            optMenuPressed.destRect.left += ScreenScale.screenWidth;
            optMenuPressed.destRect.right += ScreenScale.screenWidth;
            this.cakeMenu[5] = new CanvasTextItem("Back...", new AnimatedSprite(optMenuNormal), new AnimatedSprite(optMenuPressed), this, this.menuFont);
            // The options column lies two screens right. Its rows step rowStep * 8 / 6, which is
            // 104 at scale 1, giving tops 75, 179, 283, 387 and 491.
            cakeMenuNormal.destRect.top = smTop;
            cakeMenuNormal.destRect.bottom = smBottom;
            cakeMenuNormal.destRect.left = smLeft + ScreenScale.screenWidth;
            cakeMenuNormal.destRect.right = smRight + ScreenScale.screenWidth;
            cakeMenuPressed.destRect = cakeMenuNormal.destRect;
            cakeMenuNormal.destRect.bottom += 5;
            cakeMenuPressed.destRect = cakeMenuNormal.destRect;
            this.optionsMenu = new CanvasTextItem[6];
            this.optionsMenu[0] = new CanvasTextItem("What's the Occasion?", new AnimatedSprite(cakeMenuNormal), new AnimatedSprite(cakeMenuPressed), this, this.menuFont);
            cakeMenuPressed.destRect.offset(0, rowStep * 8 / 6);
            this.optionsMenu[1] = new CanvasTextItem("Greeting Animation", new AnimatedSprite(cakeMenuNormal), new AnimatedSprite(cakeMenuPressed), this, this.menuFont);
            cakeMenuPressed.destRect.offset(0, rowStep * 8 / 6);
            this.optionsMenu[2] = new CanvasTextItem("Select Cake...", new AnimatedSprite(cakeMenuNormal), new AnimatedSprite(cakeMenuPressed), this, this.menuFont);
            cakeMenuPressed.destRect.offset(0, rowStep * 8 / 6);
            this.optionsMenu[3] = new CanvasTextItem("Personal Greeting", new AnimatedSprite(cakeMenuNormal), new AnimatedSprite(cakeMenuPressed), this, this.menuFont);
            cakeMenuPressed.destRect.offset(0, rowStep * 8 / 6);
            this.optionsMenu[4] = new CanvasTextItem("Choose Confetti", new AnimatedSprite(cakeMenuNormal), new AnimatedSprite(cakeMenuPressed), this, this.menuFont);
            cakeMenuPressed.destRect.offset(0, rowStep * 8 / 6);
            // Back on the options screen is the purple button moved one more screen width right.
            optMenuPressed.destRect.offset(ScreenScale.screenWidth, 0);
            this.optionsMenu[5] = new CanvasTextItem("Back...", new AnimatedSprite(optMenuNormal), new AnimatedSprite(optMenuPressed), this, this.menuFont);
            // The arrows sit on the select screen, three screens right. At scale 1 they span
            // 1570..1679 and 1680..1789, and Select spans 1580..1780 below them.
            int arrowLeft = ScreenScale.scaleX(1570);
            int arrowRight = ScreenScale.scaleX(1679);
            int arrowTop = ScreenScale.scaleY(550);
            int arrowBottom = ScreenScale.scaleY(660);
            AnimatedSprite leftArrowNormal = new AnimatedSprite();
            leftArrowNormal.configure(this.leftArrowUnpressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            leftArrowNormal.destRect = new Rect(arrowLeft, arrowTop, arrowRight, arrowBottom);
            AnimatedSprite leftArrowPressed = new AnimatedSprite();
            leftArrowPressed.configure(this.leftArrowPressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            leftArrowPressed.destRect = leftArrowNormal.destRect;
            int rightArrowLeft = arrowLeft + ScreenScale.scaleX(110);
            int rightArrowRight = arrowRight + ScreenScale.scaleX(110);
            AnimatedSprite rightArrowNormal = new AnimatedSprite();
            rightArrowNormal.configure(this.rightArrowUnpressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            rightArrowNormal.destRect = new Rect(rightArrowLeft, arrowTop, rightArrowRight, arrowBottom);
            AnimatedSprite rightArrowPressed = new AnimatedSprite();
            rightArrowPressed.configure(this.rightArrowPressed, 1, 1, 1, AnimatedSprite.PLAY_ONCE, AnimatedSprite.NOT_REVERSED, AnimatedSprite.NO_PING_PONG, AnimatedSprite.NO_FILTER);
            rightArrowPressed.destRect = rightArrowNormal.destRect;
            this.selectMenu = new CanvasTextItem[3];
            this.selectMenu[0] = new CanvasTextItem("", new AnimatedSprite(leftArrowNormal), new AnimatedSprite(leftArrowPressed), this, this.menuFont);
            this.selectMenu[1] = new CanvasTextItem("", new AnimatedSprite(rightArrowNormal), new AnimatedSprite(rightArrowPressed), this, this.menuFont);
            blueButtonPressed.destRect.left = ScreenScale.scaleX(1580);
            blueButtonPressed.destRect.right = ScreenScale.scaleX(1780);
            blueButtonPressed.destRect.top = ScreenScale.scaleY(680);
            blueButtonPressed.destRect.bottom = ScreenScale.scaleY(760);
            blueButtonNormal.destRect = blueButtonPressed.destRect;
            this.selectMenu[2] = new CanvasTextItem("Select", new AnimatedSprite(blueButtonNormal), new AnimatedSprite(blueButtonPressed), this, this.menuFont);
        }
        // The flame loops 96 frames, 12 per row, ping-pong. Placing the cake here sets both the
        // flame rect and the blow-sheet rect.
        if (this.flameSprite == null) {
            this.flameSprite = new AnimatedSprite();
            this.flameSprite.configure(this.flameBitmap, 130, 96, 12, AnimatedSprite.LOOP, AnimatedSprite.NOT_REVERSED, AnimatedSprite.PING_PONG, AnimatedSprite.NO_FILTER);
            this.positionCake(((HappyBirthdayCakeLite)this.getContext()).cakeIndex);
        }
        // The decoded sources now live in the sprites and fonts, so these fields are cleared;
        // later surfaces don't need them because everything above is built only when missing.
        this.platschBitmap = null;
        this.magnetBitmap = null;
        this.blowBitmap = null;
        this.blowArrowBitmap = null;
        this.envLightBitmap = null;
        this.envOpenBitmap = null;
        this.flameBitmap = null;
        this.playButtonBg = null;
        this.playButtonPressed = null;
        this.menuPurpleUnpressed = null;
        this.menuPurplePressed = null;
        this.menuBlueUnpressed = null;
        this.menuBluePressed = null;
        this.menuGreenUnpressed = null;
        this.menuGreenPressed = null;
        this.leftArrowUnpressed = null;
        this.leftArrowPressed = null;
        this.rightArrowUnpressed = null;
        this.rightArrowPressed = null;
        // The thread starts only after everything it draws exists; a surface created again after
        // surfaceDestroyed draws and takes keys again.
        this.destroyed = false;
        this.drawThread.setRunning(true);
        this.drawThread.start();
        // Each flag is cleared before its dialog, so the dialog shows once. A pending data update
        // also leaves greeting mode, and it takes precedence over the new-version notice.
        if (((HappyBirthdayCakeLite)this.getContext()).dataNeedsUpdate) {
            ((HappyBirthdayCakeLite)this.getContext()).dataNeedsUpdate = false;
            this.resetGame();
            if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                ((HappyBirthdayCakeLite)this.getContext()).showDialog(10);
            }
        } else if (((HappyBirthdayCakeLite)this.getContext()).newVersionAvailable) {
            ((HappyBirthdayCakeLite)this.getContext()).newVersionAvailable = false;
            if (!((HappyBirthdayCakeLite)this.getContext()).isFinishing()) {
                ((HappyBirthdayCakeLite)this.getContext()).showDialog(12);
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("GameSurface", "surfaceDestroyed()");
        AppPreferences.appendDebugData(this.getContext(), "surfaceDestroyed");
        // Setting destroyed first makes any following onDraw return at once. Dialogs are dismissed
        // before waiting for an in-progress render and joining the thread.
        this.destroyed = true;
        this.drawThread.setRunning(false);
        ((HappyBirthdayCakeLite)this.getContext()).dismissAllDialogs();
        this.waitForHandlers();
        this.stopGameThread();
    }
}

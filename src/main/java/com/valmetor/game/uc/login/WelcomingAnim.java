/*
 * Plays a tap-driven intro cutscene built from AndEngine sprites and text, then makes the scene
 * passed to the constructor the current one. Each frame method does three things: it attaches new
 * sprites, clears the previous frame's modifiers, and chains timed entity modifiers whose
 * listeners change visibility, positions and dialog lines. A frame shows its dialog and registers
 * this container as touch listener again only when its animation reaches the talking point.
 * handleTouchEvent unregisters it on every release, so taps during an animation are ignored. The
 * shared dialog box, speaker text, line text and blinking hint are detached and re-attached after
 * each frame's new sprites so they keep drawing on top.
 */
package com.valmetor.game.uc.login;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGGame;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

public class WelcomingAnim extends AndviewContainer implements
                                                                              AndviewContainer.TouchEventListener{
    /**
     * Log tag used by every AndLog call in this class.
     */
    private static final String TAG = "Welcome";
    private LRSGGame context;


    /**
     * Facade obtained through the getter when the field is initialised, before the constructor
     * body runs; most frame sprites load their textures from it.
     */
    private ResourceFacade resource = GameContext.getResourceFacade();
    /**
     * Facade read from the static GameContext field in the constructor; only the background and
     * the dialog backdrop take their textures from it.
     */
    private ResourceFacade mResource;
    /**
     * Scene made current when the cutscene ends or when the bottom-right corner is tapped.
     */
    private GameScene nextScene;

    /**
     * Tap counter that picks the next frame in handleTouchEvent; the first tap moves it from 0 to
     * 2, and later taps step it to 3, 4 and 5.
     */
    private int frameIdx = 0;

    /**
     * Speaker labels by dialog step: index 0 for the opening frame, 1 for playFrame1, 2 for frame
     * 2, 3 for frame 3 and 4 for the letter frame.
     */
    private final String[] dialogSpeaker = {"大小姐&于吉：",
                                            "大小姐&于吉：",
                                            "  大小姐：",
                                            "    于吉：",
                                            "    于吉："};
    /**
     * Dialog lines: indices 0 to 3 fill wordsText one at a time, while 4 and 5 are shown together
     * as two separate Text entities in frame 4.
     */
    private final String[] dialogMsg = {"主公，终于把你盼来了~！",
                                        "主公，你终于来了。",
                                        "主公，玉米好甜,我都没舍得吃哦！",
                                        "先把你嘴边的玉米擦掉啊呆子……",
                                        "主公表管那些小事了！",
                                        "这位大小姐和天下第一猛的梦想就交给你了喵！"};

    /**
     * Stores the target scene and facade, then builds and starts the first frame at once, so the
     * animation begins as soon as the container is updated.
     */
    public WelcomingAnim(LRSGGame context, GameScene next){
        this.context = context;
        this.nextScene = next;
        this.mResource = GameContext.mResourceFacade;

        init();
    }

    /**
     * Creates the background and the shared dialog entities; only the background is attached here,
     * and playFrame0 attaches the rest, so it must run after they exist.
     */
    private void init(){
        AndLog.d(TAG, "Wel Anim init");
        // Attached first so it stays behind every later child.
        backgd = new Sprite(0, 0, mResource.getTextureRegion("loginback.jpg"));
        attachChild(backgd);

        // In AndEngine's ChangeableText the placeholder's length sets how many characters later
        // setText calls can hold, so these strings size the speaker label and the line.
        spkText = new ChangeableText(67, 334, ResourceFacade.font_white_22, "xxxxxxxxxxxxx:");
        wordsText = new ChangeableText(140, 391, ResourceFacade.font_white_22,  "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        spkText.setVisible(false);
        wordsText.setVisible(false);
        
        // The hint sits at (675, 438), inside the x > 660, y > 410 region that handleTouchEvent
        // treats as a skip tap.
        continuedHint = new Sprite(675, 438, resource.getTextureRegion("zc_tgjq.png"));
        continuedHint.setVisible(false);
        // Loops a 0.6 s fade in and a 0.6 s fade out, so the hint blinks with a 1.2 s period
        // whenever it is visible.
        IEntityModifier chtm = new LoopEntityModifier( 
            new SequenceEntityModifier(new AlphaModifier(0.6f, 0.0f, 1.0f),
                                       new AlphaModifier(0.6f, 1.0f, 0.0f)) );
        continuedHint.registerEntityModifier(chtm);


        // Dialog backdrop starting at y 322, just above the speaker label at y 334 and the line at
        // y 391.
        textbg = new Sprite(0, 322, mResource.getTextureRegion("talk_grey_background.png"));
        textbg.setVisible(false);

        // 播放第一幕动画，
        playFrame0();
    }

    /**
     * Background that stays attached for the whole cutscene.
     */
    private Sprite backgd;
    /****   frame 0 * start  */
        private Sprite sp1yuji;
        /**
         * Frame-0 sprite drawn behind sp1yuji; it is faded out in playFrame2 and detached in
         * playFrame4.
         */
        private Sprite sp11;

        /**
         * The four tear sprites jump between two layouts on a 0.22 s beat; see the tear modifiers
         * in playFrame0.
         */
        private Sprite sp1yujitear1;
        private Sprite sp1yujitear2;
        private Sprite sp1cgtear1;
        private Sprite sp1cgtear2;

        /**
         * The dialog entities below are shared by every frame and are re-attached after each
         * frame's sprites so they stay on top.
         */
        private Sprite textbg;
        private ChangeableText spkText;
        private ChangeableText wordsText;
        /**
         * Shown only when a frame arms touch (and hidden when a new line starts), so its
         * visibility marks when a tap will be accepted.
         */
        private Sprite continuedHint;  // click to continue 


    /**
     * First frame: builds and attaches the frame-0 sprites, starts the looping tear animation and,
     * after 0.5 s, shows the first dialog line and arms touch.
     */
    private void playFrame0(){
        sp1yuji  = new Sprite(-99, -23, resource.getTextureRegion("01-yuji.png"));
        sp11     = new Sprite(431, 17, resource.getTextureRegion("01-1.png"));

        sp1yujitear1  = new Sprite(118, 193, resource.getTextureRegion("01-yujitear1.png"));
        sp1cgtear1     = new Sprite(547, 223, resource.getTextureRegion("01-cgtear1.png"));

        sp1yujitear2  = new Sprite(118, 193, resource.getTextureRegion("01-yujitear2.png"));
        sp1cgtear2     = new Sprite(547, 223, resource.getTextureRegion("01-cgtear2.png"));

        // A delay hosted on spkText purely as a timer; its finish callback reveals the dialog.
        IEntityModifier hiMsgdm = new DelayModifier(0.5f);
        hiMsgdm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                textbg.setVisible(true);
                spkText.setText(dialogSpeaker[0]);
                wordsText.setText(dialogMsg[0]);

                wordsText.setPosition(400-wordsText.getWidth()/2, wordsText.getY());
                spkText.setVisible(true);
                wordsText.setVisible(true);
                
                continuedHint.setVisible(true);

                // Touch is armed only after the line appears, so taps during the first 0.5 s do
                // nothing.
                setTouchEventListener(WelcomingAnim.this);

            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                // nothing
            }
        });        
        spkText.registerEntityModifier(hiMsgdm);

        // Two 0.22 s steps run in sequence. Each step's start callback puts the four tears into
        // one of two layouts, so looping the pair flips the layout every 0.22 s.
        IEntityModifier edm1 = new DelayModifier(0.22f);
        IEntityModifier edm2 = new DelayModifier(0.22f);
        IEntityModifier yujitear1m = new SequenceEntityModifier(edm1, edm2);

        // Layout A: yuji tear 1 at its created spot (118, 193) and tear 2 at (193, 220), with the
        // cg tears split the same way around (547, 222) and (622, 198).
        edm1.addModifierListener(new IEntityModifier.IEntityModifierListener(){

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {

            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                sp1yujitear1.setPosition(118, 193);
                sp1yujitear2.setPosition(193, 220);
                sp1cgtear1.setPosition(547, 222);
                sp1cgtear2.setPosition(622, 198);                
            }
        });
        // Layout B swaps the two spots within each pair, so the tears appear to trade places.
        edm2.addModifierListener(new IEntityModifier.IEntityModifierListener(){

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {

            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                sp1yujitear1.setPosition(193, 219);
                sp1yujitear2.setPosition(117, 193);
                sp1cgtear1.setPosition(620, 200);
                sp1cgtear2.setPosition(547, 223);                
            }
        });

        // The loop is registered on sp1yujitear1 alone, yet its callbacks move all four tears, so
        // clearing this sprite's modifiers in playFrame2 stops the whole tear animation.
        sp1yujitear1.registerEntityModifier(new LoopEntityModifier(yujitear1m));

        // Attach order sets draw order, with later children drawn over earlier ones. The tears
        // therefore sit over the characters, and the dialog entities over everything.
        attachChild(sp11);
        attachChild(sp1yuji);
        attachChild(sp1cgtear2);
        attachChild(sp1yujitear2);
        attachChild(sp1cgtear1);
        attachChild(sp1yujitear1);
        attachChild(textbg);
        attachChild(spkText);
        attachChild(wordsText);
        attachChild(continuedHint);


    }
    /****   frame 0 * end  */

    /****   frame 1 * start */

    private void playFrame1(){
        IEntityModifier hiMsgdm2 = new DelayModifier(0.5f);
        hiMsgdm2.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                continuedHint.setVisible(true);

                setTouchEventListener(WelcomingAnim.this);

            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                continuedHint.setVisible(false);
                spkText.setText(dialogSpeaker[1]);
                wordsText.setText(dialogMsg[1]);

                // Re-centres on x 400 because the new line's width differs from the previous one.
                wordsText.setPosition(400-wordsText.getWidth()/2, wordsText.getY());
            }
        });        
        spkText.registerEntityModifier(hiMsgdm2);

    }
    /****   frame 1 * end     */


    /****   frame 2 * start   */
        private Sprite sp2eye1;    // 眼睛睁开 
        /**
         * Frame-2 sprites: eye2 fades in and then gives way to eye1, the face fades in, the hand
         * rises and bobs, and the corn hops in a loop.
         */
        private Sprite sp2eye2; 
        private Sprite sp2face;
        private Sprite sp2hand;
        private Sprite sp2corn;
    private void playFrame2(){
        // A single 0.3 s fade instance, registered on all six frame-0 sprites, all sharing one
        // listener.
        IEntityModifier fadeawaym = new AlphaModifier(0.3f, 1.0f, 0.0f);
        IEntityModifier.IEntityModifierListener fadeawayml = new IEntityModifier.IEntityModifierListener(){
            // Ensures the hiding runs at most once, however many times the shared listener reports
            // a finish.
            private boolean launched = false;

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                // Hides the faded sprites; they stay attached until playFrame4 detaches them.
                if(!launched){
                    sp1yujitear1.setVisible(false);
                    sp1yujitear2.setVisible(false);
                    sp1cgtear1.setVisible(false);
                    sp1cgtear2.setVisible(false);
                    sp1yuji.setVisible(false);
                    sp11.setVisible(false);

                    launched = true;
                } // end of if - launch once
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                
            }
            
        };
        fadeawaym.addModifierListener(fadeawayml);

        // Clearing first stops the looping tear swap before the fade begins.
        sp1yujitear1.clearEntityModifiers();
        sp1yujitear1.registerEntityModifier(fadeawaym);
        sp1yujitear2.clearEntityModifiers();
        sp1yujitear2.registerEntityModifier(fadeawaym);
        sp1cgtear1.clearEntityModifiers();
        sp1cgtear1.registerEntityModifier(fadeawaym);
        sp1cgtear2.clearEntityModifiers();
        sp1cgtear2.registerEntityModifier(fadeawaym);
        // sp1yuji and sp11 carry no earlier modifiers, so they are not cleared.
        sp1yuji.registerEntityModifier(fadeawaym);
        sp11.registerEntityModifier(fadeawaym);


        /*********** 该把聊天框清理下 */
        textbg.clearEntityModifiers();
        // With textbg's and spkText's modifiers cleared, no pending frame-0 or frame-1 delay can
        // re-show the dialog or re-arm touch during this frame.
        textbg.setVisible(false);

        spkText.clearEntityModifiers();
        spkText.setVisible(false);
        wordsText.setVisible(false);
        continuedHint.setVisible(false);


        /** frame 2 画面元件 */
        sp2eye1 = new Sprite(289, 142, resource.getTextureRegion("02-eye1.png"));
        // eye1 starts hidden and eye2 transparent; eye2's sequence later swaps them.
        sp2eye1.setVisible(false);

        sp2eye2 = new Sprite(289, 142, resource.getTextureRegion("02-eye2.png"));
        sp2eye2.setAlpha(0.0f);

        // Starts fully transparent and is faded in by facem.
        sp2face = new Sprite(207, 15, resource.getTextureRegion("02-face.png"));
        sp2face.setAlpha(0.0f);
        
        sp2hand = new Sprite(402, 457, resource.getTextureRegion("02-hand.png"));
        // Re-centres on x 400 using the loaded texture width, starting at y 457.
        sp2hand.setPosition(400-sp2hand.getWidth()/2, 457); // 初始水平居中
        
        sp2corn = new Sprite(238, 268, resource.getTextureRegion("02-corn.png"));
        // Centred on x 400 at y 258; every corn move sequence nets zero, so the corn returns here
        // after each cycle.
        sp2corn.setPosition(400-sp2corn.getWidth()/2, 258); // 初始水平居中

        /** 聊天框 */
        IEntityModifier textm = new DelayModifier(1.5f);
        textm.addModifierListener(new IEntityModifier.IEntityModifierListener(){

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                // nothing
                
            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier, IEntity pItem) {
                textbg.setVisible(true);
                spkText.setText(dialogSpeaker[2]);
                spkText.setVisible(true);

                wordsText.setText(dialogMsg[2]);
                wordsText.setPosition(400 - wordsText.getWidth()/2, wordsText.getY() );
                wordsText.setVisible(true);

                continuedHint.setVisible(true);

                setTouchEventListener(WelcomingAnim.this);

            }
        });
        // Hosted on textbg as a timer only.
        textbg.registerEntityModifier(textm);


        /** 小苞谷 */
        IEntityModifier cornm1 = new MoveByModifier(0.2f, 0, -50);
        // First hop step: 50 px up in 0.2 s, making the corn visible as it starts.
        cornm1.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                sp2corn.setVisible(true);
            }
            
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
            }
        });
        // Second step drops 81 px in 0.2 s, ending below the start, and hides the corn when it
        // finishes.
        IEntityModifier cornm2 = new MoveByModifier(0.2f, 0, 81);
        cornm2.addModifierListener(new IEntityModifier.IEntityModifierListener(){

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }
            
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                sp2corn.setVisible(false);
            }
        });


        // One loop cycle nets -50 + 81 - 31 = 0 px, so the third step lifts the hidden corn back
        // to y 258 before a 1.5 s pause. Each cycle lasts 0.2 + 0.2 + 0.1 + 1.5 = 2.0 s.
        IEntityModifier cornm = new SequenceEntityModifier(cornm1
                                                          ,cornm2
                                                          ,new MoveByModifier(0.1f, 0, -31)
                                                          ,new DelayModifier(1.5f)
                                                           );
        
        // Hidden for the first 0.5 s. The opening hop then shows it, moves it up 50 and down 50,
        // hides it and waits 0.6 s before entering the loop.
        sp2corn.setVisible(false);
        sp2corn.registerEntityModifier(new SequenceEntityModifier( new DelayModifier(0.5f, new ModifierListener(){
                                                                                @Override
                                                                                public void modifierFinished() {
                                                                                    sp2corn.setVisible(true);
                                                                                }
                                                                                })
                                   ,new MoveByModifier(0.2f, 0, -50)
                                   ,new MoveByModifier(0.2f, 0, 50, new ModifierListener(){
                                                                                @Override
                                                                                public void modifierFinished() {
                                                                                    sp2corn.setVisible(false);
                                                                                }
                                                                                })
                                   ,new DelayModifier(0.6f)
                                   ,new LoopEntityModifier(cornm)
                                   ));

        
 
        /** 小拐子举 */
        IEntityModifier handm = new SequenceEntityModifier(new ParallelEntityModifier(new MoveByModifier(0.6f
                                                                                                        ,5, -182
                                                                                     )
                                                                                      ,
                                                                                     new ScaleModifier(0.6f, 1.0f, 1.18f)
                                                                                     )
                                                                                     ,new MoveByModifier(0.3f, 0, 18 )
                                                                                     );

        // Bob cycle: up 25, down 29 and up 4 nets 0 px, then a 1.2 s rest, for 2.0 s per cycle.
        IEntityModifier handupdnm = new SequenceEntityModifier( new MoveByModifier(0.3f, 0, -25)
                                                                                     ,new MoveByModifier(0.3f, 0, 29)
                                                                                     ,new MoveByModifier(0.2f, 0, -4 )
                                                                                     ,new DelayModifier(1.2f)       // 休息一会儿再说         
                                                                                     );
        // Waits 0.3 s after the rise so the bobbing starts from the settled position.
        IEntityModifier handcornm = new SequenceEntityModifier( new DelayModifier(0.3f)
                                                                , new LoopEntityModifier(handupdnm)
                                                              );
        // Full hand path: it rises 182 px while shifting 5 px right and growing to 1.18 scale over
        // 0.6 s. It then drops 18 px, settling 164 px above y 457 before bobbing forever.
        IEntityModifier handm2 = new  SequenceEntityModifier( handm, handcornm );

        // Runs until playFrame3 clears sp2hand's modifiers.
        sp2hand.registerEntityModifier(handm2);


        /** 大小姐双眼 */
        IEntityModifier eyechm = new DelayModifier(0.4f);
        // Ends eye2's 1.0 s sequence by hiding eye2 and showing eye1 at the same spot.
        eyechm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
               sp2eye2.setVisible(false);
               sp2eye1.setVisible(true);
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {

            }
        });

        // eye2 fades in over 0.6 s and holds for 0.4 s, then the listener swaps it for eye1.
        IEntityModifier eye2m = new SequenceEntityModifier( new AlphaModifier(0.6f, 0.0f, 1.0f)
                                                           , eyechm
                                                         );
        // Makes sure eye2 is visible as its fade begins.
        eye2m.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
               sp2eye2.setVisible(true);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
            }
        });
        

        sp2eye2.registerEntityModifier(eye2m);


        /** 拐子/大小姐face */
        IEntityModifier facem = new AlphaModifier(0.6f, 0.0f, 1.0f);        
        // The face fades in alongside eye2, both over 0.6 s.
        sp2face.registerEntityModifier(facem);


        // Frame-2 sprites are added above the frame-0 ones, the face first so the eyes, hand and
        // corn draw over it.
        attachChild(sp2face);                                                       
        attachChild(sp2eye2);
        attachChild(sp2eye1);
        attachChild(sp2hand);
        attachChild(sp2corn);
        // Detaching and re-attaching the dialog entities moves them to the end of the child list,
        // keeping them drawn over the new sprites.
        detachChild(textbg);
        detachChild(spkText); 
        detachChild(wordsText);
        detachChild(continuedHint);

        attachChild(textbg);
        attachChild(spkText); 
        attachChild(wordsText);
        attachChild(continuedHint);
    }

    /****   frame 2 * end   */

    /****   frame 3 * start   */
    private Sprite   sp3yuji;
    private Sprite   sp3yujiline;
    private Sprite   sp3face1, sp3face2;

    private void playFrame3(){

        // Clears the frame-2 loops and the pending dialog delay so their callbacks cannot fight
        // the new moves.
        sp2face.clearEntityModifiers();
        sp2eye1.clearEntityModifiers();
        sp2hand.clearEntityModifiers();
        sp2corn.clearEntityModifiers();
        // The corn is hidden and later detached instead of being swept off with the other sprites.
        sp2corn.setVisible(false);
        sp2eye2.clearEntityModifiers();

        textbg.clearEntityModifiers();

        spkText.clearEntityModifiers();
        


        // Starts at x -452; its steps add 212 + 14 + 82 + 217 + 105 - 13 = 617, ending at x 165
        // after 0.7 s.
        sp3yuji = new Sprite(-452, 0, resource.getTextureRegion("03-yuji.png"));

        // Stays hidden until the 0.5 s dialog delay ends, then fades in and drifts down from y -30
        // to -25.
        sp3yujiline = new Sprite(270, -30, resource.getTextureRegion("03-yujiline.png"));
        sp3yujiline.setVisible(false);

        // Starts at x -249 and follows the same 617 px slide. Its listener then places it at (358,
        // 145) and shows sp3face2 there.
        sp3face1 = new Sprite(-249, 145, resource.getTextureRegion("03-face1.png"));
        // Alternate face drawn at sp3face1's spot; the two are toggled so that one shows while the
        // other hides.
        sp3face2 = new Sprite(0, 0, resource.getTextureRegion("03-face2.png"));
        sp3face2.setVisible(false);


        /** 眼瞳移动 */
        
        IEntityModifier eye1m = new SequenceEntityModifier(
                                             new DelayModifier(0.1f)
                                             ,new MoveXModifier(0.1f, 372, 387)
                                             ,new MoveXModifier(0.1f, 387, 471)
                                             ,new MoveXModifier(0.1f, 471, 668)
                                             ,new DelayModifier(0.1f)
                                            );
        // When its moves begin, eye1 is set to x 372 and speeds right to 668 in 0.1 s steps, then
        // hides; it finishes at 0.5 s, together with the hand and face.
        eye1m.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
               sp2eye1.setVisible(false);
            }
        });
        // sp2eye1, sp2hand and sp2face stay attached while these exit moves run; playFrame4
        // detaches them.
        sp2eye1.registerEntityModifier(eye1m);

        /** 拐子移动，IN TOP */
        IEntityModifier handm = new SequenceEntityModifier(
                                               new DelayModifier(0.1f)
                                             , new ParallelEntityModifier(
                                                     new RotationModifier(0.2f, 0, -20) , new MoveXModifier(0.2f, 238, 380)  
                                                )
                                             ,new MoveXModifier(0.1f, 380, 500)
                                             ,new MoveXModifier(0.1f, 500, 690)
                                             ,new MoveXModifier(0.1f, 690, 840)
                                            );
        // Hides the hand after it has tilted 20 degrees and left to x 840.
        handm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                
            }
            
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                sp2hand.setVisible(false);
            }
        });
        // These moves use absolute x values, so when they begin the hand is set to x 238 whatever
        // spot it had settled at.
        sp2hand.registerEntityModifier(handm);


        /** 大小姐face */
        IEntityModifier facem = new SequenceEntityModifier(
                                        new DelayModifier(0.1f)
                                        ,new MoveXModifier(0.1f, 284, 299)
                                        ,new MoveXModifier(0.1f, 299, 383)
                                        ,new MoveXModifier(0.1f, 383, 580)
                                        ,new MoveXModifier(0.1f, 580, 600)
                                  );
        // Hides the face once it reaches x 600.
        facem.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
               sp2face.setVisible(false);
            }
        });
         // All three exits share the 0.1 s opening delay and 0.1 s steps, so the old sprites leave
         // in step with the new ones arriving.
         sp2face.registerEntityModifier(facem);



        /** 于吉移入 */
        IEntityModifier sp3yjm = new SequenceEntityModifier(new DelayModifier(0.1f)
                                                            ,new MoveByModifier(0.1f, 212, 0)
                                                            ,new MoveByModifier(0.1f, 14, 0)
                                                            ,new MoveByModifier(0.1f, 82, 0)
                                                            ,new MoveByModifier(0.1f, 217, 0)
                                                            ,new MoveByModifier(0.1f, 105, 0)
                                                            ,new MoveByModifier(0.1f, -13, 0)
                                                            );
        
        /** 看见我的大小姐了 */
        IEntityModifier sp3facem = new SequenceEntityModifier(new DelayModifier(0.1f)
                                                           ,new MoveByModifier(0.1f, 212, 0)
                                                           ,new MoveByModifier(0.1f, 14, 0)
                                                           ,new MoveByModifier(0.1f, 82, 0)
                                                           ,new MoveByModifier(0.1f, 217, 0)
                                                           ,new MoveByModifier(0.1f, 105, 0)
                                                           ,new MoveByModifier(0.1f, -13, 0)
                                                           );
        sp3facem.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {

            }
            
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                // After the slide sp3face1 sits at x 368 (-249 + 617); it is hidden and moved to
                // (358, 145) so sp3face2 can copy that exact position.
                sp3face1.setVisible(false);

                sp3face1.setPosition(358, 145);
                sp3face2.setVisible(true);
                sp3face2.setPosition(sp3face1.getX(), sp3face1.getY());

            }
        });
        
        // sp3yuji only slides and has no listener, so its end position depends on the step sums
        // alone.
        sp3yuji.registerEntityModifier(sp3yjm);

        // One listener is shared by six 0.1 s delays; each finish flips which of sp3face1 and
        // sp3face2 is visible.
        IEntityModifier.IEntityModifierListener el = new IEntityModifier.IEntityModifierListener(){

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                    IEntity pItem) {
               // nothing
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                    IEntity pItem) {
                   AndLog.d(TAG, "face chg");

                   // The two faces are always set opposite, so one toggle swaps them whatever the
                   // current state.
                   boolean vis = sp3face1.isVisible();
                   sp3face1.setVisible(!vis);
                   sp3face2.setVisible(vis);
            }
        };

        // Six toggles per cycle is an even count, so each loop ends with the same face visible as
        // it began with.
        IEntityModifier fm1 = new DelayModifier(0.1f, el);
        IEntityModifier fm2 = new DelayModifier(0.1f, el);
        IEntityModifier fm3 = new DelayModifier(0.1f, el);
        IEntityModifier fm4 = new DelayModifier(0.1f, el);
        IEntityModifier fm5 = new DelayModifier(0.1f, el);
        IEntityModifier fm6 = new DelayModifier(0.1f, el);

        // Cycle: two quick toggles, a 0.4 s pause, four toggles and a 0.5 s pause, 1.5 s in total.
        IEntityModifier faceRepm = new SequenceEntityModifier(fm1
                                                             ,fm2
                                                             ,new DelayModifier(0.4f)
                                                             ,fm3
                                                             ,fm4
                                                             ,fm5
                                                             ,fm6
                                                             ,new DelayModifier(0.5f)
                                                             );
        // The blinking loop starts only after the 0.7 s slide and keeps running until sp3face1 is
        // detached in clearFrame4.
        IEntityModifier face3m = new SequenceEntityModifier(sp3facem, new LoopEntityModifier(faceRepm));
        sp3face1.registerEntityModifier(face3m);


        /**聊天框*/
        IEntityModifier sp3yjlinempart = new DelayModifier(0.5f);
        sp3yjlinempart.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                textbg.setVisible(true);
                spkText.setText(dialogSpeaker[3]);
                spkText.setVisible(true);

                wordsText.setText(dialogMsg[3]);
                wordsText.setPosition(400-wordsText.getWidth()/2, wordsText.getY());
                wordsText.setVisible(true);
            }
            
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
            // Made visible here; the next step in the sequence fades it from alpha 0 to 1.
            sp3yujiline.setVisible(true);
            }
        });

        IEntityModifier sp3yjlinem1 = new AlphaModifier(0.2f, 0.0f, 1.0f);
        IEntityModifier sp3yjlinem = new MoveYModifier(0.5f, -30, -25);
        sp3yjlinem.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
               // 停稳了
                continuedHint.setVisible(true);
                // Touch is armed only after the line sprite stops, 0.5 + 0.2 + 0.5 = 1.2 s into
                // the frame.
                setTouchEventListener(WelcomingAnim.this);
            }
        });


        sp3yujiline.registerEntityModifier( new SequenceEntityModifier(sp3yjlinempart, sp3yjlinem1, sp3yjlinem));



        // sp2eye2 and sp2corn take no part in the sweep, so they can be removed now.
        detachChild(sp2eye2);
        detachChild(sp2corn);
        detachChild(textbg);
        detachChild(spkText); 
        detachChild(wordsText);
        detachChild(continuedHint);

        // In this attach order sp3yuji draws lowest and sp3face2 above sp3face1; the dialog
        // entities are re-added afterwards to stay on top.
        attachChild(sp3yuji);
        attachChild(sp3yujiline);
        attachChild(sp3face1);
        attachChild(sp3face2);
        
        attachChild(textbg);
        attachChild(spkText); 
        attachChild(wordsText);
        attachChild(continuedHint);
    }

    /****   frame 3 * end   */

    /*** 大小姐 信 frame 4 * start  */
        private Sprite sp41; // 信封
        /**
         * Frame-4 sprites: sp41 fades in, sp42 grows into place, and sp4close, sp4half and sp4open
         * are the three eye states cycled below.
         */
        private Sprite sp42; // 信纸
        private Sprite sp4close;
        private Sprite sp4half;
        private Sprite sp4open;
    private void playFrame4(){
        // disappear 
        detachChild(sp11);
        // Removes every frame-0 sprite and the frame-2 sprites that were kept attached for frame
        // 3's exit sweep.
        detachChild(sp1yuji);
        detachChild(sp1cgtear2);
        detachChild(sp1yujitear2);
        detachChild(sp1cgtear1);
        detachChild(sp1yujitear1);
        detachChild(sp2eye1);
        detachChild(sp2hand);
        detachChild(sp2face);

        // The dialog stays hidden during the letter's 1.9 s entrance.
        textbg.setVisible(false);
        spkText.setVisible(false);
        wordsText.setVisible(false);
        continuedHint.setVisible(false);

        // Stops the line sprite's sequence so it cannot finish and re-arm touch during this frame.
        sp3yuji.clearEntityModifiers();
        sp3yujiline.clearEntityModifiers();

        // One 0.3 s fade shared by sp3yuji and sp3yujiline; its listener hides both.
        IEntityModifier fadeawaym = new AlphaModifier(0.3f, 1.0f, 0.0f);
        
        IEntityModifier.IEntityModifierListener fadeawayml = new IEntityModifier.IEntityModifierListener(){

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
               sp3yuji.setVisible(false);
               sp3yujiline.setVisible(false);
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {               
            }
            
        };
        fadeawaym.addModifierListener(fadeawayml);
        sp3yuji.registerEntityModifier(fadeawaym);
        sp3yujiline.registerEntityModifier(fadeawaym);

        /**说话长卷纸 */
        // 信封
        sp41 = new Sprite(236, 0, resource.getTextureRegion("04-1.png"));
        // Starts at (166, 100) with scale 0.9. It drifts by (-39, -28) while growing to 1.0 over
        // 1.9 s, then by (2, 3) over 0.4 s, ending at (129, 75).
        sp42 = new Sprite(166, 100, resource.getTextureRegion("04-2.png"));

        // The three eye states share one spot; each listener below shows exactly one of them.
        sp4close = new Sprite(345, 126, resource.getTextureRegion("04-close.png"));
        sp4close.setVisible(false);

        sp4half = new Sprite(345, 126, resource.getTextureRegion("04-halfclose.png"));
        sp4half.setVisible(false);

        // sp4open is the state shown first, faded in from alpha 0 while the other two are hidden.
        sp4open = new Sprite(345, 126, resource.getTextureRegion("04-open.png"));
        sp4open.setAlpha(0.0f);

        sp4open.registerEntityModifier(new AlphaModifier(0.3f, 0.0f, 1.0f));

        // 信封
        IEntityModifier sp41m = new AlphaModifier(0.3f, 0.0f, 1.0f);     
        sp41.registerEntityModifier(sp41m);
             
        // This part finishes at 1.9 s and triggers the dialog; the short (2, 3) move that follows
        // runs while the text is already shown.
        IEntityModifier sp42mpart = new ParallelEntityModifier(
                                            new MoveByModifier(1.9f
                                                               ,-39
                                                               ,-28
                                                              )
                                            ,new ScaleModifier(1.9f
                                                              ,0.9f
                                                              ,1.0f
                                                               )
                                      );
        sp42mpart.addModifierListener(new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
               // 停稳了
               textbg.setVisible(true);
               // Uses index 4, the last speaker entry.
               spkText.setText(dialogSpeaker[4]);
               spkText.setVisible(true);

               // 布局两条 信
               final Text txtLas = new Text(0, 0, ResourceFacade.font_white_22, dialogMsg[4]);
               txtLas.setPosition(400-txtLas.getWidth()/2, wordsText.getY()-15);
               attachChild(txtLas);
               
               final Text txtLast = new Text(0, 0, ResourceFacade.font_white_22, dialogMsg[5]);
               txtLast.setPosition(400-txtLast.getWidth()/2, txtLas.getY()+txtLas.getHeight()+2);
               attachChild(txtLast);

               // wordsText is moved to (140, 379) and hidden, since the two Text entities take its
               // place.
               wordsText.setPosition(140, 379);
               wordsText.setVisible(false);


                continuedHint.setVisible(true);
                // Touch is armed once the dialog appears; the next tap outside the skip corner
                // reaches the final else branch of handleTouchEvent.
                setTouchEventListener(WelcomingAnim.this);

            }
        });
        IEntityModifier sp42mpart2 = new MoveByModifier(0.4f, 2, 3);

        sp42.registerEntityModifier( new SequenceEntityModifier(sp42mpart, sp42mpart2));


        /**开心的大小姐*/
        final IEntityModifier.IEntityModifierListener eml1 = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                sp4close.setVisible(true);
                sp4half.setVisible(false);
                sp4open.setVisible(false);
            }
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }
        };
        // Shows only the half state.
        final IEntityModifier.IEntityModifierListener eml2 = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                sp4close.setVisible(false);
                sp4half.setVisible(true);
                sp4open.setVisible(false);
            }
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }
        };
        // Shows only the open state.
        final IEntityModifier.IEntityModifierListener eml3 = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                sp4close.setVisible(false);
                sp4half.setVisible(false);
                sp4open.setVisible(true);
            }
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
            }
        };

        // em1 to em3 show close, half and open in 0.1 s steps; em11 to em31 repeat that with their
        // own instances and the same listeners.
        IEntityModifier em1 = new DelayModifier(0.1f, eml1);
        IEntityModifier em2 = new DelayModifier(0.1f, eml2);
        IEntityModifier em3 = new DelayModifier(0.1f, eml3);

        IEntityModifier em11 = new DelayModifier(0.1f, eml1);
        IEntityModifier em21 = new DelayModifier(0.1f, eml2);
        IEntityModifier em31 = new DelayModifier(0.1f, eml3);

        // After 0.3 s, each cycle runs close, half, open, holds 2.1 s, runs close, half, open
        // again and holds 0.4 s, for 3.1 s per cycle.
        IEntityModifier sp4eyem = new SequenceEntityModifier(new DelayModifier(0.3f)
                                                            , new LoopEntityModifier( new SequenceEntityModifier(em1
                                                                                        ,em2
                                                                                        ,em3
                                                                                        ,new DelayModifier(2.1f)
                                                                                        ,em11
                                                                                        ,em21
                                                                                        ,em31
                                                                                        ,new DelayModifier(0.4f)
                                                                                        )
                                                                   )
                                                           );
        // Hosted on sp4close, though its callbacks switch all three eye sprites.
        sp4close.registerEntityModifier(sp4eyem);



        // Re-adding the dialog entities after the letter sprites keeps them drawn on top.
        detachChild(textbg);
        detachChild(spkText); 
        detachChild(wordsText);
        detachChild(continuedHint);

        // 开心的大小姐
        attachChild(sp41);
        attachChild(sp42);
        attachChild(sp4close);
        attachChild(sp4half);
        attachChild(sp4open);

        
        attachChild(textbg);
        attachChild(spkText); 
        attachChild(wordsText);
        attachChild(continuedHint);

        
    }

    /**
     * Detaches the frame-3 and frame-4 sprites before the scene change; the frame-0 and frame-2
     * sprites were already removed in the earlier frames.
     */
    private void clearFrame4(){
        sp3face1.detachSelf();
        sp3face2.detachSelf();        

        sp3yuji.detachSelf();
        sp3yujiline.detachSelf();

        sp41.detachSelf();
        sp42.detachSelf();
        sp4close.detachSelf();
        sp4half.detachSelf();
        sp4open.detachSelf();
    }
    /*** 大小姐 信 frame 4 * end  */

 
    private void releaseResource(){
    }

    /**
     * Acts only on finger-up events. It disarms touch first, then either jumps to nextScene from
     * the bottom-right corner or plays the frame chosen by frameIdx. It always returns true,
     * consuming every event it receives.
     */
    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
                                    float pTouchAreaLocalX, float pTouchAreaLocalY,
                                    AndView view) {
        if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ){

            // Disarming here means further taps are ignored until the newly started frame calls
            // setTouchEventListener(this) again.
            setTouchEventListener(null);

            AndLog.d(TAG, "touched: "+pTouchAreaLocalX+", "+pTouchAreaLocalY);
            // Local x > 660 and y > 410 skips the rest: a tap at (700, 450) goes straight to
            // nextScene, while one at (600, 450) advances the cutscene.
            if(pTouchAreaLocalX > 660 && pTouchAreaLocalY > 410){
                releaseResource();
                GameContext.toast("进入角色创建界面。。。");
                GameContext.setCurrentScene(nextScene);
            }else{
                AndLog.d(TAG, "touch...frame: "+frameIdx +" -> "+(frameIdx+1) );
                MyMusicManager.getInstance().play(MyMusicManager.CLICK_TO_CONTINUE);

                // This branch increments frameIdx and then again after the chain, so the first tap
                // moves it from 0 to 2 and the next tap plays frame 3.
                if(frameIdx == 0){
                    playFrame2();
                    frameIdx++;
                }else if(frameIdx == 1){
                    playFrame2();
                }else if(frameIdx == 2){
                    // frameIdx 2 plays frame 3, frameIdx 3 plays frame 4, and any higher value
                    // ends the cutscene.
                    playFrame3();
                }else if(frameIdx == 3){
                    playFrame4();
                }else{
                    // The tap after frame 4's dialog removes the remaining sprites and switches to
                    // nextScene.
                    clearFrame4();
                    releaseResource();
                    GameContext.toast("进入角色创建界面。。。");
                    GameContext.setCurrentScene(nextScene);
                }
                // Advances for every tap outside the skip region, including the final one.
                frameIdx++;
            }
        } // end of if - ACTION_UP
        return true;
    }
}

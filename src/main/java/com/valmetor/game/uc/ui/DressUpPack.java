/*
 * Shows a dress-up panel that slides up from the bottom of the screen, with a backpack tab host
 * and a store tab host, each split into hair, eye and mouth tabs. The two tab hosts are cached in
 * GameContext and shared between instances, so a later pack adopts them and their thumbnail lists
 * instead of building new ones. show() reattaches the backpack tabs, rebinds every thumbnail
 * listener to this instance, slides the panel in and pushes a scene for it. Clicking a thumbnail
 * previews it through mListener or opens a purchase dialog whose try-on path fills mTryOnEquip.
 * Both paths end with the confirm and return buttons, which call back through one of the two
 * listeners according to the Boolean user data on mBagAndStore. Game events keep the backpack
 * lists sorted and in step with equipment changes.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.item.EquipListViewAdapter;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * An 800 by 400 container that registers itself for game events on construction; its touch areas
 * decide which of its children can be tapped at any moment.
 */
public class DressUpPack extends AndviewContainer implements GameEventListener
{
    /**
     * Log tag used by every AndLog call in this class.
     */
    public final String TAG = "Backpack";

    /******************************** 附属视图 *******************************/

    /** 试穿的装备 */
    private Equip mTryOnEquip;
    
    /** 点击的装备 */
    private Equip mEquip;

    /** 主视图背景图 */
    private AndviewContainer mBackgroundSprite;

    /** 关闭按钮 */
    private AnimButton closeButton;

    /** 出售按钮 */
    private AnimButton SellButton;

    /** 确定按钮 */
    private SplashAnimButton confirmButton;

    /** 返回按钮 */
    private AnimButton returnButton;

    /** 方向按钮数组 */
    private AnimButton[] mDirectionButtons = new AnimButton[2];

    /** 标签控件 */
    private AndTabHost mBackpacktabHost;

    /**
     * Store tab host; hidden and without a registered touch area while the backpack tab host is
     * showing.
     */
    private AndTabHost mStoreTabhost;

    /**
     * Last list view picked by directionButtonClick; it is overwritten on every arrow click.
     */
    private AndListView mAndListView;

    /** 方向按钮信息数组 */
    private float[][] mDirectionInfo =
    {
            { 7f, 359f, 42f, 58f },
            { 611f, 359f, 43f, 58f } };

    /** OK键，隐藏背包移动的距离 */
    private int moveY = 250;

    /** 各类装备 */
    private ArrayList<EquippedThumbnails>[] mBackpackEquips = new ArrayList[3];

    /**
     * Store thumbnails per tab, in the same hair, eye, mouth order, filled from PriceManager by
     * textInitStore.
     */
    private ArrayList<EquippedThumbnails>[] mStoreEquips = new ArrayList[3];
    
    /** "背包/商店"按钮所在的下框（作为背景图）*/
    private AnimButton mBagAndStore;
    /**
     * x and y of the backpack/store toggle button inside this container.
     */
    private final float[] mBagAndStorePosition = new float[] { 655f, 315f };
    /** "打开背包"图标 */
    private Sprite mOpenBag;

    /** 背包前景图*/
    private Sprite mBagIcon;

    /** "商店"图标 */
    private Sprite mGoStore;

    /** 商店前景图 */
    private Sprite mStoreIcon;
    
    
    /**
     * Tip view that the close button detaches when it is not null.
     */
    private AndviewContainer goShopTip = null; 

    /** 主场景 */
    private Scene mScene;

    /** 监听器 */
    private DressUpListener mTryOnListener;

    /** 监听器 */
    private DressUpListener mListener = null;

    /** 资源门户 */
    private ResourceFacade mResource;

    
    public AndviewContainer sureToWearHair = null;
    
    /**
     * The order of the creation calls matters. The store and backpack lists must exist before
     * createTabHost wraps them. createDirectionButtons registers mBackpacktabHost, so it has to
     * run after createTabHost. The background is attached first so that it draws beneath every
     * later child.
     */
    public DressUpPack()
    {
        // Fixes the container at 800 by 400; show() uses this width to centre the panel.
        super(800f, 400f);

        mResource = GameContext.getResourceFacade();

        createBackgroundSprite();
        // The store lists are built before the backpack lists, but both are ready before
        // createTabHost needs them.
        textInitStore();
        initEquips();
        // Either builds and caches the shared tab hosts, or adopts the cached ones, depending on
        // GameContext.
        createTabHost();
        createCloseButton();
        // Besides the arrows, this also registers the backpack tab host as a touch area, so
        // mBackpacktabHost must already be assigned.
        createDirectionButtons();
        createBagAndStoreButton();
        createOKButton();
        createReturButton();
        createDressUpSyntheticButton();        
        // Every instance registers itself, which is why onEvent first checks that this pack
        // currently holds the shared tab hosts.
        GameContext.getGameEventDispatcher().registerListener(this);
    }

    /**
     * take Database Data to Init the backpack
     */
    private void initEquips()
    {
        // Resets all three buckets so this method can rebuild them from scratch.
        for (int i = 0; i < mBackpackEquips.length; i++)
            mBackpackEquips[i] = new ArrayList<EquippedThumbnails>();

        // Builds one thumbnail for each item in the user's game package.
        List<Equip> list = GameContext.getUser().getGamePackage().getEqiups();
        for (int i = 0; i < list.size(); i++)
        {
            final Equip equip = list.get(i);
            final EquippedThumbnails et = new EquippedThumbnails(equip);
            // Every click records the item in mEquip and previews it through mListener. Items
            // whose user id is 10000 also slide the panel down and reveal the confirm and return
            // buttons.
            et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
            {
                @Override
                public void onClickedEquippedThumbnails()
                {
                    mEquip = et.getEquip();
                    if (mEquip.getUserId() != 10000)
                    {
                        if (mListener != null)
                        {
                            mListener.onPreviewClicked(et.getEquip());
                        }
                    }
                    else
                    {
                        if (mListener != null)
                        {
                            mListener.onPreviewClicked(et.getEquip());
                        }
                        // Moves the panel from y 0 to y 250 over 0.2 seconds, which uncovers the
                        // area above it.
                        registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                        {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                            {

                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                            {
                                // The buttons become visible and tappable only after the slide
                                // finishes, so they cannot be hit while the panel is still moving.
                                confirmButton.setVisible(true);
                                registerTouchArea(confirmButton);
                                returnButton.setVisible(true);
                                registerTouchArea(returnButton);

                            }
                        }));
                    }

                }
            });
            // Sorts the item into its bucket by body position; an item at any other position is
            // left out of every tab.
            if (equip.getPosition() == AvatarFigure.Position.hair)
            {
                mBackpackEquips[0].add(et);
            }
            else if (equip.getPosition() == AvatarFigure.Position.eye)
            {
                mBackpackEquips[1].add(et);
            }
            else if (equip.getPosition() == AvatarFigure.Position.mouth)
            {
                mBackpackEquips[2].add(et);
            }
        }

    }

    private void textInitStore()
    {
        GameContext.getEquipDatabase();
        // The generate table turns each price entry's value into an Equip.
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        // One store bucket per tab; bucket i asks PriceManager for category i + 1, always with the
        // same first argument, 8.
        for (int i = 0; i < mStoreEquips.length; i++)
        {
            mStoreEquips[i] = new ArrayList<EquippedThumbnails>();

            ArrayList<PriceData> goods;
            switch (i)
            {
            case 0:
                goods = PriceManager.getInstance().getPrices(8, 1);
                break;

            case 1:
                goods = PriceManager.getInstance().getPrices(8, 2);
                break;
            case 2:
                goods = PriceManager.getInstance().getPrices(8, 3);
                break;
            // Gives an empty bucket if the array ever holds more than three entries.
            default:
                goods = new ArrayList<PriceData>();
                break;
            }
            for (int j = 0; j < goods.size(); j++)
            {

                // The true flag is passed for every item generated here; each one is then marked
                // as a market item with the price data's cost and cost type.
                Equip equip = mEquipGenerateTable.generateEquip(goods.get(j).value, true);
                
                // The cost type is narrowed to a byte; getDialogContainer treats type 1
                // differently from every other value.
                equip.setPrizeType((byte)goods.get(j).cost_type);
                equip.setPrize(goods.get(j).cost);
                equip.setIsInMarket(true);
                
                final EquippedThumbnails et = new EquippedThumbnails(equip);
                
                String value = goods.get(j).value;
                
                // A store click does not preview directly. It queues a purchase dialog with a pay
                // button and a try-on button.
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
                {
                    @Override
                    public void onClickedEquippedThumbnails()
                    {
                        LRSGDialog dialog = new LRSGDialog(International.getString(R.string.confirm_to_purchase), getDialogContainer(equip), International.getString(R.string.pay), International.getString(R.string.try_on),true);
                        // The hair tip is shown only while GameContext.isNoMoney is set;
                        // dismissing the dialog clears that flag again.
                        if (GameContext.isNoMoney) {
                            dialog.setShowHairTip(true);
                        }else {
                            dialog.setShowHairTip(false);
                        }
                        dialog.setListener(new LRSGDialog.DialogListener()
                        {
                            @Override
                            public void onOkClicked()
                            {
                                // Paying buys the item in the pack's scene and then closes the
                                // dialog.
                                GameContext.mLrsgProcedure.buyEquip(equip, mScene, null);
                                
                                dialog.dismiss();
                            }
                            @Override
                            public void onOkClicked1()
                            {
                                // Try-on remembers the item in mTryOnEquip so the confirm button
                                // can buy it later. The panel slides down even when no try-on
                                // listener is set.
                                if (mTryOnListener != null)
                                {
                                    mTryOnEquip = equip;
                                    mTryOnListener.onPreviewClicked(equip);
                                }
                                registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                                {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                                    {

                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                                    {
                                        confirmButton.setVisible(true);
                                        registerTouchArea(confirmButton);
                                        returnButton.setVisible(true);
                                        registerTouchArea(returnButton);
                                    }
                                }));
                            }

                            @Override
                            public void onDismissed2()
                            {
                                // Runs the default dismiss handling first, then clears the shared
                                // no-money flag.
                                super.onDismissed2();
                                GameContext.isNoMoney = false;
                            }
                        });
                        // The dialog has no mask and reuses mScene, the scene created by show(),
                        // instead of opening its own scene; DialogQueue decides when it appears.
                        dialog.setIsShowMask(false);
                        dialog.setIfCreateNewScene(false, mScene);
                        DialogQueue.enqueue(dialog);
                    }
                    
                    
                });

                mStoreEquips[i].add(et);
            }
            
                                                
        }
    }
    
    
    
    /**
     * 购买确认对话框的内容：提示文字、货币图标和价格
     */
    private AndviewContainer getDialogContainer(Equip equip){
        
        // Content is laid out around x = 216, about half of the 433 wide box.
        AndviewContainer background = new AndviewContainer(433,289);
        
        String needToPayIs = International.getString(R.string.need_to_pay);
        Text text = new Text(0, 0, ResourceFacade.font_brown_24, needToPayIs);
        
        // Price type 1 uses the texture "tb013.png"; any other type uses "tb047.png". The number
        // colour follows the same test.
        String moneyIconName = "tb013.png" ;
        if(equip.getPrizeType() != 1)
        {
            moneyIconName = "tb047.png";
        }
        Sprite moneyIcon = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion(moneyIconName));
        NumberEntity.Color bgColor = equip.getPrizeType()==1?NumberEntity.Color.orange:NumberEntity.Color.green;  
        int costMoney = equip.getPrize();
        // Draws the item's price with the colour chosen above.
        NumberEntity moneyCostEntity = new NumberEntity(bgColor, costMoney, false);
        
        // Centres the prompt text horizontally at y 80.
        text.setPosition(216 - text.getWidth()/2, 80);
        // Centres the icon and number as one group around x = 216. With an icon 40 wide and a
        // number 60 wide, the icon starts at 216 - 20 - 30 - 8 = 158 and the number at 158 + 40 +
        // 16 = 214. The group then spans 158 to 274, whose centre is 216.
        moneyIcon.setPosition(216 - moneyIcon.getWidth()/2 - moneyCostEntity.getWidth()/2 - 8, 155);
        // Places the number 16 pixels right of the icon and centres it vertically on the icon.
        moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY() + moneyIcon.getHeight()/2 - moneyCostEntity.getHeight()/2);
        
        background.attachChild(moneyIcon);
        background.attachChild(moneyCostEntity);
        background.attachChild(text);
        
        return background;
    }
    
    
    /**
     * 测试时使用
     */
    private void testInit()
    {
        // Fills each of the three buckets with six factory-made thumbnails instead of reading the
        // user's package.
        for (int i = 0; i < mBackpackEquips.length; i++)
            mBackpackEquips[i] = new ArrayList<EquippedThumbnails>();

        for (int i = 0; i < mBackpackEquips.length; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                EquippedThumbnails equip = ThumbnailsFactory
                        .ctraseEquipEquippedThumbnails(new Equip(j, 3, (byte) 1, (short) 30));
                equip.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
                {
                    @Override
                    public void onClickedEquippedThumbnails()
                    {
                        // Unlike initEquips, this click always slides the panel down and shows the
                        // confirm and return buttons, whatever the user id.
                        mEquip = equip.getEquip();
                        if (mListener != null)
                        {
                            mListener.onPreviewClicked(equip.getEquip());
                        }
                        registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                        {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                            {

                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                            {
                                confirmButton.setVisible(true);
                                registerTouchArea(confirmButton);
                                returnButton.setVisible(true);
                                registerTouchArea(returnButton);
                            }
                        }));
                    }
                });
                mBackpackEquips[i].add(equip);
            }
        }
    }

    /**
     * 在更新线程中重新挂载背包标签页，并重置各列表位置
     */
    public void initThumbnailList()
    {
        // Reads the shared tab hosts again, because another pack may have created or moved them
        // since construction.
        AndTabHost[] equipTabHosts = GameContext.getDressUpTabHosts();
        mBackpacktabHost = equipTabHosts[0];
        mStoreTabhost = equipTabHosts[1];

        // The detach, attach and touch-area changes run on the engine's update thread, so the
        // scene graph is not changed while it is being updated.
        GameContext.getEngine().runOnUpdateThread(new Runnable()
        {

            @Override
            public void run()
            {
                unRegisterTouchArea(mStoreTabhost);
                unRegisterTouchArea(mBackpacktabHost);
                
                mBackpacktabHost.detachSelf();
                mStoreTabhost.detachSelf();

                // A false user data value means the store was showing; this switches the toggle
                // back to backpack mode, so the pack always opens on the backpack.
                if(!(Boolean)mBagAndStore.getUserData()){
                    mBagAndStore.setContent(mGoStore);
                    mBagAndStore.setUserData(true);
                }
                
                // Only the backpack tab host is attached and touchable afterwards; the store stays
                // detached until the toggle is pressed.
                mStoreTabhost.setVisible(false);
                mBackpacktabHost.setVisible(true);
                
                registerTouchArea(mBackpacktabHost);
                
                attachChild(mBackpacktabHost);
            }
        });
        

        // The header icons are reset right away on the calling thread, while the tab swap above
        // waits for the update thread.
        mStoreIcon.setVisible(false);
        mBagIcon.setVisible(true);

        ((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(0)).setX(0);
        ((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(1)).setX(0);
        ((AndListView) mBackpacktabHost.getTabHostAdapter().getContent(2)).setX(0);
        
        ((AndListView) mStoreTabhost.getTabHostAdapter().getContent(0)).setX(0);
        ((AndListView) mStoreTabhost.getTabHostAdapter().getContent(1)).setX(0);
        ((AndListView) mStoreTabhost.getTabHostAdapter().getContent(2)).setX(0);

        // The thumbnails are shared between pack instances, so their listeners are rebound here to
        // point at this instance's fields and listeners.
        refreshEquipCardListener();
    }

    public void show()
    {
        // Callers use show() to open the pack; it resets the tabs, then animates the panel in and
        // displays it.
        AndLog.d(TAG, "show Backpack " + this);

        // onEvent acts only while this flag is set.
        GameContext.mIsDressUpListInBackPack = true;

        MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);

        initThumbnailList();

        // Slides the panel from y 250 up to 0 over 0.2 seconds with a back-out overshoot.
        registerEntityModifier(new MoveYModifier(0.2f, moveY, 0, EaseBackOut.getInstance()));

        // Centres the 800 wide pack horizontally; on a 854 wide screen, for example, the x offset
        // is (854 - 800) / 2 = 27.
        mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2, 0);
        // With its background disabled, the new scene lets the scene behind it show through.
        mScene.setBackgroundEnabled(false);
        // Reports every scene-level touch as handled.
        mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener()
        {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
            {
                return true;
            }
        });

    }

    /**
     * 创建背包背景图
     */
    private void createBackgroundSprite()
    {
        // The friend-list background is reused here, placed at y 244 so it covers the lower part
        // of the container.
        mBackgroundSprite = UiTools.getFriendListBg();
        attachChild(mBackgroundSprite);
        mBackgroundSprite.setPosition(0, 244);
        registerTouchArea(mBackgroundSprite);
    }

    /**
     * 创建标签
     */
    private void createTabHost()
    {
    	 
        // The tab hosts are cached process-wide in GameContext. If they exist, this pack adopts
        // them; otherwise it builds them and stores them there.
        AndTabHost[] mEquipTabHosts = GameContext.getDressUpTabHosts();

        mBackpacktabHost = mEquipTabHosts[0];
        mStoreTabhost = mEquipTabHosts[1];
        
        if (mBackpacktabHost != null)
        {
            // Adoption runs on the update thread because it detaches the hosts from another parent
            // and attaches them here.
            GameContext.getEngine().runOnUpdateThread(new Runnable()
            {
                @Override
                public void run()
                {
                	
                    // Replaces the lists built in the constructor with the lists already held by
                    // the shared adapters, so both packs sort and edit the same thumbnails.
                    mBackpackEquips = (((DressUpTabHost) mBackpacktabHost.getTabHostAdapter()).getEquippedThumbnails());
                    mStoreEquips = (((DressUpTabHost) mStoreTabhost.getTabHostAdapter()).getEquippedThumbnails());
                    
                    // Both hosts share the same spot; only one of them is visible at a time.
                    mBackpacktabHost.setPosition(55, 257);
                    mStoreTabhost.setPosition(55, 257);
                    // Detaching first moves the host out of any previous pack before it is
                    // attached to this one.
                    mBackpacktabHost.detachSelf();
                    unRegisterTouchArea(mBackpacktabHost);
                    attachChild(mBackpacktabHost);
                    registerTouchArea(mBackpacktabHost);
                    
                    // The store host is detached and not touchable until the toggle button
                    // switches to it.
                    mStoreTabhost.detachSelf();
                    unRegisterTouchArea(mStoreTabhost);
                    
                    ((AndButton3) mBackpacktabHost.getTabs()[0]).setSelected(true);
                    ((AndButton3) mStoreTabhost.getTabs()[0]).setSelected(true);

                    // The listener is replaced so that tab changes sort this pack's lists. It
                    // deselects every tab button, selects the tapped one, then sorts and refreshes
                    // that tab.
                    mBackpacktabHost.setTabListener(new AndTabHost.TabListener()
                    {
                        @Override
                        public void onSelectedTabChanged(AndviewContainer tab, int index)
                        {
                            for (AndviewContainer temp : mBackpacktabHost.getTabs())
                            {
                                ((AndButton3) temp).setSelected(false);
                            }
                            ((AndButton3) tab).setSelected(true);

                            sortBagEquips(mBackpacktabHost.getCurrentIndex());
                        }
                    });

                    // Sorts and refreshes the selected tab, then sorts the hair bucket again.
                    sortBagEquips(mBackpacktabHost.getCurrentIndex());
                    sortEquips(mBackpackEquips[0], 0);

                    mStoreTabhost.setVisible(false);                   
                }
            });

        }
        else
        {
            // First construction: wraps the three backpack buckets in a new tab host aligned to
            // the top.
            mBackpacktabHost = new AndTabHost(AndTabHost.Align.top, new DressUpTabHost(mBackpackEquips), 80, 0);
            mBackpacktabHost.setPosition(55, 257);
            mBackpacktabHost.setTabListener(new AndTabHost.TabListener()
            {
                @Override
                public void onSelectedTabChanged(AndviewContainer tab, int index)
                {
                    for (AndviewContainer temp : mBackpacktabHost.getTabs())
                    {
                        ((AndButton3) temp).setSelected(false);
                    }
                    ((AndButton3) tab).setSelected(true);

                    sortBagEquips(mBackpacktabHost.getCurrentIndex());
                }
            });
            ((AndButton3) mBackpacktabHost.getTabs()[0]).setSelected(true);
            sortBagEquips(mBackpacktabHost.getCurrentIndex());
            this.attachChild(mBackpacktabHost);
            

            // The store tab host's listener only updates tab selection and does no sorting.
            mStoreTabhost = new AndTabHost(AndTabHost.Align.top, new DressUpTabHost(mStoreEquips), 80, 0);
            mStoreTabhost.setTabListener(new AndTabHost.TabListener()
            {
                @Override
                public void onSelectedTabChanged(AndviewContainer tab, int index)
                {
                    for (AndviewContainer view : mStoreTabhost.getTabs())
                    {
                        ((AndButton3) view).setSelected(false);
                    }
                    ((AndButton3) tab).setSelected(true);
                }
            });
            ((AndButton3) mStoreTabhost.getTabs()[0]).setSelected(true);
            mStoreTabhost.setPosition(55, 257);
            sortEquips(mBackpackEquips[0], 0);
            mStoreTabhost.setVisible(false);
            // Attached but hidden, so the toggle can show it later.
            this.attachChild(mStoreTabhost);
            // Caches both hosts so later packs reuse them instead of building their own.
            GameContext.setDressUpTabHosts(mBackpacktabHost, mStoreTabhost);
        }
    }

    /**
     * 刷新store的内容
     * 
     * @param index
     */

    private void refeshStoreTabHost(int index)
    {
        // Rebuilds the store adapters and relays out the list at the given tab.
        refeshTabHost(false, index, mStoreEquips, mStoreTabhost);
    }

    /**
     * 关闭按钮
     */
    private void createCloseButton()
    {
        // Closing slides the panel down, then pops its scene and removes the pack.
        closeButton = new AnimButton(55, 54)
        {
            @Override
            protected void onClick(AndButton3 andButton3)
            {
                AndLog.d(TAG, "关闭");
                // Leaving the pack clears the shared no-money flag used by the purchase dialog's
                // hair tip.
                GameContext.isNoMoney = false;
                if(goShopTip != null){
                    detachChild(goShopTip);
                    goShopTip.detachSelf();
                }
                MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
                // Moves from y 0 to 250 over 0.2 seconds; the cleanup waits until the panel is
                // off-screen.
                DressUpPack.this.registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        // Resets the confirm and return buttons so a later show starts without
                        // them.
                        confirmButton.setVisible(false);
                        unRegisterTouchArea(confirmButton);
                        returnButton.setVisible(false);
                        unRegisterTouchArea(returnButton);

                        // Returns from the scene made in show(), then detaches the pack, so the
                        // shared tab hosts remain only as its children until another pack adopts
                        // them.
                        mScene.back();
                        DressUpPack.this.detachSelf();

                        GuideSystem.getInstance().update();
                        GuideSystem.getInstance().show();
                    }
                }));
                // onDismissed fires right away, before the slide-out animation ends.
                if (mListener != null)
                {
                    mListener.onDismissed();
                }
            }
        };
        closeButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
        closeButton.setPosition(735, 250);
        registerTouchArea(closeButton);
        attachChild(closeButton);
    }

    /**
     * 创建确认按钮
     */
    private void createOKButton()
    {
        // The confirm button works in two ways, chosen by mBagAndStore's user data.
        confirmButton = new SplashAnimButton(89, 87)
        {
            @Override
            protected void onClick(AndButton3 andButton3)
            {

                MyMusicManager.getInstance().play(MyMusicManager.CONFIRM_CHANGE_WEARING);
                // False means store mode: the tried-on item is bought and the Equip returned by
                // buyEquip is reported to the try-on listener. Then avatar_update is sent with the
                // user id cast to int.
                if(!(Boolean)mBagAndStore.getUserData())
                {
                    if (mTryOnListener != null)
                    {
                        mTryOnEquip = GameContext.mLrsgProcedure.buyEquip(mTryOnEquip, mScene, null);
                        mTryOnListener.onOkClicked(mTryOnEquip);
                        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update,
                                (int) GameContext.getUser().getID());
                        
                    }
                }else {
                    // Backpack mode sends avatar_update first and then reports mEquip, the last
                    // clicked backpack item.
                    if(mListener != null)
                    {
                        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update,
                                (int) GameContext.getUser().getID());
                        
                        mListener.onOkClicked(mEquip);
                    }
                }
                // Slides the panel back up from y 250 to 0; the buttons are hidden only after the
                // slide ends.
                DressUpPack.this.registerEntityModifier(new MoveYModifier(0.2f, moveY, 0, new IEntityModifier.IEntityModifierListener()
                {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                    {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                    {
                        deleteChangeButton();
                    }
                }));
            }           
        };
        confirmButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ok.png")));
        confirmButton.setPosition(250, 143);
        attachChild(confirmButton);
        // Starts hidden and without a registered touch area; the thumbnail and try-on callbacks
        // register it when they reveal it.
        confirmButton.setVisible(false);  
        
        // Adds the confirm button to EffectManager.
        EffectManager.getInstance().addEffect(confirmButton);
    }

    private void deleteChangeButton()
    {
        // Hides both buttons and removes their touch areas, so hidden buttons cannot be tapped.
        returnButton.setVisible(false);
        confirmButton.setVisible(false);
        unRegisterTouchArea(returnButton);
        unRegisterTouchArea(confirmButton);
    }

    /**
     * 创建返回按钮
     */
    private void createReturButton()
    {
        // The return button undoes a preview; clicks go through returnButtonClicked.
        returnButton = new AnimButton(89, 87)
        {
            @Override
            protected void onClick(AndButton3 andButton3)
            {
                // Clears the shared no-money flag before the return handling runs.
                GameContext.isNoMoney = false;
                
                returnButtonClicked();
            }
        };
        returnButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_cancel.png")));
        returnButton.setPosition(20, 143);
        attachChild(returnButton);
        // Hidden and without a touch area, like the confirm button, until a preview reveals it.
        returnButton.setVisible(false);
    }
    
    private void createDressUpSyntheticButton(){
        
        // Both buttons open the shared DressUpScene on a given tab: this one on tab 1, the other
        // on tab 2.
        AnimButton mEquipSyntheticBtn = new AnimButton(127, 50) {
            
            @Override
            protected void onClick(AndButton3 andButton3)
            {
                // Players below DRESSUP_SCENE_OPEN_LEVEL get a toast naming the required level,
                // and the scene does not open.
                if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameContext.DRESSUP_SCENE_OPEN_LEVEL) {
                    GameContext.toast(International.getString(R.string.dress_up_scene_not_opened, GameContext.DRESSUP_SCENE_OPEN_LEVEL));
                } else {
                    // The scene is created once and cached in GameContext; later clicks reuse it.
                    DressUpScene mDressUpScene = GameContext.getDressUpScene();
                    if(mDressUpScene == null)
                    {
                        mDressUpScene = new DressUpScene(GameContext.getEngine().getScene());
                        GameContext.setDressUpScene(mDressUpScene);
                    }
                    // The current engine scene becomes the back scene, so leaving DressUpScene
                    // returns here.
                    mDressUpScene.setBackScene(GameContext.getEngine().getScene());
                    GameContext.getEngine().setScene(mDressUpScene);
                    mDressUpScene.setIsFromDressUpPack(true);
                    mDressUpScene.tabClicked((byte)1);
                }
            }
        };
        mEquipSyntheticBtn.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
        mEquipSyntheticBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.dress_up_synthetic)));
        mEquipSyntheticBtn.setPosition(603, 254);      
        this.attachChild(mEquipSyntheticBtn);        
        this.registerTouchArea(mEquipSyntheticBtn);
        
        
        // Same gated flow as the button above, but it opens DressUpScene on tab 2 and uses the
        // sell label.
        AnimButton mEquipSellBtn = new AnimButton(127, 50) {
            
            @Override
            protected void onClick(AndButton3 andButton3)
            {
                if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameContext.DRESSUP_SCENE_OPEN_LEVEL) {
                    GameContext.toast(International.getString(R.string.dress_up_scene_not_opened, GameContext.DRESSUP_SCENE_OPEN_LEVEL));
                } else {
                    DressUpScene mDressUpScene = GameContext.getDressUpScene();
                    if(mDressUpScene == null)
                    {
                        mDressUpScene = new DressUpScene(GameContext.getEngine().getScene());
                        GameContext.setDressUpScene(mDressUpScene);
                    }
                    mDressUpScene.setBackScene(GameContext.getEngine().getScene());
                    GameContext.getEngine().setScene(mDressUpScene);
                    mDressUpScene.setIsFromDressUpPack(true);
                    mDressUpScene.tabClicked((byte)2);
                }                
            }
        };
        mEquipSellBtn.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
        mEquipSellBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.sell_button_content)));
        mEquipSellBtn.setPosition(470, 254);        
        this.attachChild(mEquipSellBtn);
        this.registerTouchArea(mEquipSellBtn);
    }
    
    private void returnButtonClicked()
    {
        // Cancels the current preview through the listener of the active mode, then restores the
        // panel.
        AndLog.d(TAG, "取消了换装");

        MyMusicManager.getInstance().play(MyMusicManager.GIVE_UP_CHANGE_WEARING);

        // False user data means store mode, where the preview came from a try-on.
        if(!(Boolean)mBagAndStore.getUserData())
        {
            if (mTryOnListener != null)
            {
                mTryOnListener.onReturnClicked();
            }
        }else {
            if(mListener != null){
                mListener.onReturnClicked();
            }
        }
        // Slides the panel back up from y 250 to 0, then hides and unregisters both buttons.
        registerEntityModifier(new MoveYModifier(0.2f, moveY, 0, new IEntityModifier.IEntityModifierListener()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
            {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
            {
                deleteChangeButton();
            }
        }));

    }

    /**
     * 创建方向键
     */
    private void createDirectionButtons()
    {
        // The left arrow uses this region with the horizontal flip set; the right arrow fetches
        // "jm_arrow.png" again.
        TextureRegion texturergion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
        texturergion.setFlippedHorizontal(true);
        // Button size and position come from row 0 of mDirectionInfo.
        mDirectionButtons[0] = new AnimButton(mDirectionInfo[0][2], mDirectionInfo[0][3])
        {

            @Override
            protected void onClick(AndButton3 andButton3)
            {
                AndLog.d(TAG, "左按键");

                MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
                // Left passes direction 0, which scrolls the list by +140.
                directionButtonClick(0);
            }
        };
        mDirectionButtons[0].setNormalBg(new Sprite(0, 0, texturergion));
        mDirectionButtons[0].setContent(new Sprite(0, 0, texturergion));
        mDirectionButtons[0].setPosition(mDirectionInfo[0][0], mDirectionInfo[0][1]);
        registerTouchArea(mDirectionButtons[0]);
        attachChild(mDirectionButtons[0]);

        // Right arrow, built from row 1 of mDirectionInfo.
        mDirectionButtons[1] = new AnimButton(mDirectionInfo[1][2], mDirectionInfo[1][3])
        {

            @Override
            protected void onClick(AndButton3 andButton3)
            {
                AndLog.d(TAG, "右按键");

                MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
                // Right passes direction 1, which scrolls the list by -140.
                directionButtonClick(1);
            }
        };
        mDirectionButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                "jm_arrow.png")));
        mDirectionButtons[1].setContent(new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("jm_arrow.png")));
        mDirectionButtons[1].setPosition(mDirectionInfo[1][0], mDirectionInfo[1][1]);
        registerTouchArea(mDirectionButtons[1]);
        attachChild(mDirectionButtons[1]);

        // mBackpacktabHost is already assigned at this point in both branches of createTabHost.
        registerTouchArea(mBackpacktabHost);
    }

    /**
     * 创建出售按钮
     * 
     * 暂时不用
     */
    private void createSellButton()
    {
        SellButton = new AnimButton(127, 50)
        {
            @Override
            protected void onClick(AndButton3 andButton3)
            {
                AndLog.d(TAG, "出售了!!!!");
                GameContext.debugToast("功能模块未完成");
            }
        };
        SellButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
        SellButton.setPosition(584, 259);
        ChangeableText mButtonText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.sell_button_content));
        SellButton.setContent(mButtonText);
        registerTouchArea(SellButton);
        attachChild(SellButton);
    }

    /**
     * 背包和"商店"按钮
     */
    private void createBagAndStoreButton(){
        
        // mOpenBag and mGoStore are the toggle's two face images; mBagIcon and mStoreIcon are the
        // header icons at the top left.
        mOpenBag=new Sprite(0, 0, mResource.getTextureRegion("tb049.png"));
        mGoStore=new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));

        mBagIcon = new Sprite(0, 0, mResource.getTextureRegion("bag.png"));
        mStoreIcon=new Sprite(0, 0, mResource.getTextureRegion("store.png"));
        mStoreIcon.setVisible(false);
        // Separate sprite used as the toggle's background and to size the button.
        Sprite back = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));
        
        attachChild(mBagIcon);
        mBagIcon.setPosition(23, 252);
        
        attachChild(mStoreIcon);
        mStoreIcon.setPosition(23, 252);
        
        // The toggle's user data holds the mode as a Boolean: true means the backpack is showing
        // and false means the store. confirm and return read the same value.
        mBagAndStore = new AnimButton(back.getWidth(), back.getHeight()) {
            
            @Override
            protected void onClick(AndButton3 andButton3)
            {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP); 
                
                GameContext.isNoMoney = false;
                
                // GuideSystem.show() is called on every toggle, before the mode changes.
                GuideSystem.getInstance().show();
                
                // From backpack to store: the toggle shows mOpenBag, and touch areas and
                // attachment move to the store host.
                if((Boolean)mBagAndStore.getUserData()){
                    mBagAndStore.setContent(mOpenBag);       
                    mBackpacktabHost.setVisible(false);
                    mStoreTabhost.setVisible(true);
                    
                    DressUpPack.this.unRegisterTouchArea(mBackpacktabHost);
                    DressUpPack.this.registerTouchArea(mStoreTabhost);
                    
                    mBackpacktabHost.detachSelf();
                    mStoreTabhost.detachSelf();
                    DressUpPack.this.attachChild(mStoreTabhost);
                    // Opens the store on the same category index (hair, eye or mouth) that the
                    // backpack showed.
                    mStoreTabhost.setSelected(mBackpacktabHost.getCurrentIndex());
                    // Sorts and refreshes the backpack's current tab, even while the store is
                    // showing.
                    sortBagEquips();
                    
                    mBagAndStore.setUserData(false);
                    mBagIcon.setVisible(false);
                    mStoreIcon.setVisible(true);
                    
                }else {
                    // From store back to backpack, with the same steps mirrored; the backpack
                    // takes the store's current index.
                    mBagAndStore.setContent(mGoStore);
                    mStoreTabhost.setVisible(false);
                    mBackpacktabHost.setVisible(true);
                    
                    DressUpPack.this.unRegisterTouchArea(mStoreTabhost);
                    DressUpPack.this.registerTouchArea(mBackpacktabHost);
                    
                    mBackpacktabHost.detachSelf();
                    mStoreTabhost.detachSelf();
                    DressUpPack.this.attachChild(mBackpacktabHost);
                    mBackpacktabHost.setSelected(mStoreTabhost.getCurrentIndex());
                    mBagAndStore.setUserData(true);
                    
                    mBagIcon.setVisible(true);
                    mStoreIcon.setVisible(false);
                }
            }
        };
        
        // The pack starts in backpack mode.
        mBagAndStore.setUserData(true);
        mBagAndStore.setNormalBg(back);
        mBagAndStore.setContent(mGoStore);
        mBagAndStore.setPosition(mBagAndStorePosition[0], mBagAndStorePosition[1]);
        registerTouchArea(mBagAndStore);
        
        
        
        
        attachChild(mBagAndStore);
    }


    /**
     * 排序并刷新当前选中的背包标签页
     */
    private void sortBagEquips()
    {
        // getCurrentIndex picks the bucket, so the selected tab's index must be 0, 1 or 2.
        int index = mBackpacktabHost.getCurrentIndex();
        sortEquips(mBackpackEquips[index], 0);
        refeshBagTabHost(index);
    }

    /**
     * 排序并刷新tabHost列表
     * 
     * @param index
     */
    private void sortBagEquips(int index)
    {
        // Sorts the whole bucket from position 0, then rebuilds the adapters and relays out that
        // tab.
        sortEquips(mBackpackEquips[index], 0);
        refeshBagTabHost(index);

    }

    /**
     * 刷新tabhost
     * 
     * @param index
     */
    private void refeshBagTabHost(int index)
    {
        // true marks the backpack call; both branches of refeshTabHost set the adapters the same
        // way.
        refeshTabHost(true, index, mBackpackEquips, mBackpacktabHost);
    }

    /**
     * 刷新标签列表
     */
    private void refeshTabHost(boolean isBackpackOrStore, final int index, ArrayList<EquippedThumbnails>[] equips,
            final AndTabHost tabHost)
    {
        // Builds one new adapter for each bucket in equips; each adapter pairs the bucket with the
        // type code at the same index.
        EquipListViewAdapter[] mListAdapter = new EquipListViewAdapter[4];
        byte[] type =
        { 10, 11, 12 };
        for (int i = 0; i < equips.length; i++)
        {
            mListAdapter[i] = new EquipListViewAdapter(equips[i], type[i]);
        }
        if(isBackpackOrStore){
            ((DressUpTabHost) tabHost.getTabHostAdapter()).setListViewAdapter(mListAdapter);    
        }else {
            ((DressUpTabHost) tabHost.getTabHostAdapter()).setListViewAdapter(mListAdapter);
        }
        
        // The relayout is posted to the engine's runnable dispatcher and runs later. Only the list
        // at the given index is relaid out.
        GameContext.getEngineRunnableDispatcher().post(new Runnable()
        {
            @Override
            public void run()
            {
                ((AndListView) tabHost.getTabHostAdapter().getContent(index)).reLayout();
            }
        });
    }

    /**
     * 生成装备排列顺序
     * 
     * @param equips
     * @param start
     */
    private void sortEquips(ArrayList<EquippedThumbnails> equips, int start)
    {
        // A bubble sort from index start. Items with user id 10000 go after all others. Within
        // each group, higher rarity comes first, then the higher ID. A list with fewer than two
        // items after start gets no pass. Example: A(10000, rarity 3), B(rarity 1), C(rarity 2):
        // pass 1 gives B,A,C and then B,C,A; pass 2 swaps B and C, giving C,B,A.
        for (int i = 1; i <= equips.size() - start - 1; i++) // 外循环是循环的轮数
        {
            for (int j = start; j < equips.size() - i; j++)
            {
                // Compares neighbours j and j + 1 and swaps them in place when they are out of
                // order.
                EquippedThumbnails temp1 = equips.get(j);
                EquippedThumbnails temp2 = equips.get(j + 1);
                Equip equip1 = temp1.getEquip();
                Equip equip2 = temp2.getEquip();
                
                /*1，userId 为 10000 的装备排到后面 */
                if (equip1.getUserId() == 10000 && equip2.getUserId() != 10000)
                {
                    // The left item has user id 10000 and the right one does not, so they swap.
                    EquippedThumbnails tempEquip = temp1;
                    equips.set(j, temp2);
                    equips.set(j + 1, tempEquip);
                }
                /* 
                 * 2，后者不是 userId 为 10000、而前者是的情况下，比较装备的品阶和ID
                 **/                
                else if(equip1.getUserId() == 10000 || equip2.getUserId() != 10000)
                {
                    /*品阶高的排到前面 */
                    if (equip1.getRare() < equip2.getRare())
                    {
                        // The rarity and ID checks are reached unless the left item is not 10000
                        // and the right one is. In practice they apply only when both items are in
                        // the same group, so 10000 items are never moved forward.
                        EquippedThumbnails tempEquip = temp1;
                        equips.set(j, temp2);
                        equips.set(j + 1, tempEquip);
                    }
                    /*品阶相同， 再比较内部装备ID   */
                    else if (equip1.getRare() == equip2.getRare() && equip1.getID() < equip2.getID())
                    {
                        // Same rarity: the higher ID moves to the front.
                        EquippedThumbnails tempEquip = temp1;
                        equips.set(j, temp2);
                        equips.set(j + 1, tempEquip);
                    }
                }
            }
        }
    }

    public void setListener(DressUpListener l)
    {
        // Receives backpack callbacks: previews, confirm, return and close.
        mListener = l;
    }

    public void setTryOnListener(DressUpListener l)
    {
        // Receives store try-on previews, and the confirm and return actions made while the store
        // is showing.
        mTryOnListener = l;
    }

    /**
     * 方向键响应
     * 
     * @param direction
     */
    public void directionButtonClick(int direction)
    {
        // Scrolls the list of whichever tab host is visible, at its current tab.
        if (mBackpacktabHost.isVisible())
        {
            mAndListView = ((DressUpTabHost) mBackpacktabHost.getTabHostAdapter()).getListViewByIndex(mBackpacktabHost
                    .getCurrentIndex());
        }
        else
        {
            // The store adapter is cast to DressUpTabHostAdater here, while other code casts it to
            // DressUpTabHost.
            mAndListView = ((DressUpTabHostAdater) mStoreTabhost.getTabHostAdapter()).getListViewByIndex(mStoreTabhost.getCurrentIndex());
        }

        // The list lookup may return null; the arrow click then does nothing.
        if (mAndListView != null)
        {
            switch (direction)
            {
            case 0:
                // Direction 0 scrolls by +140, direction 1 by -140; any other value does nothing.
                mAndListView.scrollBy(140);
                break;
            case 1:
                mAndListView.scrollBy(-140);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Handles two events and ignores all others.
     */
    @Override
    public void onEvent(GameEvent event, Object... param)
    {
        // 如果刷新的界面是背包界面. The tab hosts are shared, so only the pack that holds them acts.
        if (GameContext.mIsDressUpListInBackPack
                && (mBackpacktabHost.getParent() == this || mStoreTabhost.getParent() == this))
        {
            // param[0] is the equip ID as an Integer, param[1] the Equip and param[2] a Boolean
            // delete flag.
            if (event == GameEvent.refresh_equip_card)
            {
                final Equip equip = (Equip) param[1];
                
                // Maps the body position to a bucket index; any other position ends the handling.
                int mPosition = 0;
                
                if (equip.getPosition() == AvatarFigure.Position.hair)
                {
                    mPosition = 0;
                }
                else if (equip.getPosition() == AvatarFigure.Position.eye)
                {
                    mPosition = 1;
                }
                else if(equip.getPosition() == AvatarFigure.Position.mouth)
                {
                    mPosition = 2;
                }
                else
                {
                    return;
                }
                
                final int equipID = (Integer) param[0];
                // Without the delete flag the lists are left unchanged and are only sorted again.
                boolean shuldDelete = (Boolean) param[2];                
                
                // Removes only the first thumbnail whose equip ID matches.
                if(shuldDelete)
                {
                    // 如果是数据库中删除的，需要删除界面背包中的该对象
                    for(int i = 0; i < mBackpackEquips[mPosition].size(); i++)
                    {
                        if(mBackpackEquips[mPosition].get(i).getEquip().getID() == equipID)
                        {
                            // The break stops the loop right after removal, so the shifted indices
                            // are never visited.
                            mBackpackEquips[mPosition].remove(i);
                            break;
                        }
                    }
                }

                // 重新排序
                sortBagEquips();
                
            }
            else if (event == GameEvent.get_new_equip)
            {
                // param[0] is the new Equip.
                final Equip equip = (Equip) param[0];
                
                // Accepted only if the item belongs to the current user or has user id 10000.
                if(equip.getUserId() == GameContext.getUser().getID() || equip.getUserId() == 10000)
                {
                    int mPosition = 0;
                    
                    if (equip.getPosition() == AvatarFigure.Position.hair)
                    {
                        mPosition = 0;
                    }
                    else if (equip.getPosition() == AvatarFigure.Position.eye)
                    {
                        mPosition = 1;
                    }
                    else if(equip.getPosition() == AvatarFigure.Position.mouth)
                    {
                        mPosition = 2;
                    }
                    else
                    {
                        return;
                    }
                    
                    // The new thumbnail gets the same click behaviour as those built in
                    // initEquips.
                    final EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);
                    
                    equippedThumbnails.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
                    {                   
                        @Override
                        public void onClickedEquippedThumbnails()
                        {
                            mEquip = equippedThumbnails.getEquip();
                            if (mEquip.getUserId() != 10000)
                            {
                                if (mListener != null)
                                {
                                    mListener.onPreviewClicked(equippedThumbnails.getEquip());
                                }
                            }
                            else
                            {
                                if (mListener != null)
                                {
                                    mListener.onPreviewClicked(equippedThumbnails.getEquip());
                                }
                                registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                                {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                                    {

                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                                    {
                                        confirmButton.setVisible(true);
                                        registerTouchArea(confirmButton);
                                        returnButton.setVisible(true);
                                        registerTouchArea(returnButton);
                                    }
                                }));
                            }
                        
                        }
                    });
                    
                    // Appended to the end, then ordered by the sort below.
                    mBackpackEquips[mPosition].add(equippedThumbnails);
                    
                    // 重新排序当前装备
                    sortBagEquips();
                    // 刷新商店列表
                    refeshTabHost(false, mPosition, mStoreEquips, mStoreTabhost);
                    
                }
            }
        }
    }

    /**
     * 修改装备卡片激活响应
     */
    private void refreshEquipCardListener(){
        // Despite the variable name, these are the backpack adapter's lists; their clicks are
        // rebound to the preview behaviour.
        ArrayList<EquippedThumbnails>[] mStoreEquipsArrayLists = ((DressUpTabHost) mBackpacktabHost
                .getTabHostAdapter()).getEquippedThumbnails();
        
        // Assumes the adapter holds exactly three lists: hair, eye and mouth.
        for (int i = 0; i < 3; i++)
        {
            ArrayList<EquippedThumbnails> tempArrayList = mStoreEquipsArrayLists[i];
            for (int j = 0; j < tempArrayList.size(); j++)
            {                
                EquippedThumbnails et = tempArrayList.get(j);
                // Each click records mEquip and previews through mListener; items with user id
                // 10000 also slide the panel down for confirm and return.
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
                {
                    @Override
                    public void onClickedEquippedThumbnails()
                    {
                        mEquip = et.getEquip();
                        if (mEquip.getUserId() != 10000)
                        {
                            if (mListener != null)
                            {
                                mListener.onPreviewClicked(et.getEquip());
                            }
                        }
                        else
                        {
                            if (mListener != null)
                            {
                                mListener.onPreviewClicked(et.getEquip());
                            }
                            registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                            {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                                {

                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                                {
                                    confirmButton.setVisible(true);
                                    registerTouchArea(confirmButton);
                                    returnButton.setVisible(true);
                                    registerTouchArea(returnButton);
                                }
                            }));
                        }
                    }
                });
            }
        }

        // Despite the variable name, these are the store adapter's lists; their clicks are rebound
        // to the purchase dialog.
        ArrayList<EquippedThumbnails>[] mBackPackEquipsArrayLists = ((DressUpTabHost)mStoreTabhost.getTabHostAdapter()).getEquippedThumbnails();
        
        for (int i = 0; i < 3; i++)
        {
            ArrayList<EquippedThumbnails> tempArrayList = mBackPackEquipsArrayLists[i];
            for (int j = 0; j < tempArrayList.size(); j++)
            {
                // The Equip is captured per thumbnail, so each dialog prices and buys its own
                // item.
                Equip equip = tempArrayList.get(j).getEquip();
                AndLog.d(TAG, "EquipName:" + equip.getName());
                EquippedThumbnails et = tempArrayList.get(j);
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
                {
                    @Override
                    public void onClickedEquippedThumbnails()
                    {                        
                        // Same dialog and handlers as in textInitStore, now bound to this
                        // instance's scene and listeners.
                        LRSGDialog dialog = new LRSGDialog(International.getString(R.string.confirm_to_purchase), getDialogContainer(equip), International.getString(R.string.pay), International.getString(R.string.try_on),true);
                        if (GameContext.isNoMoney) {
                            dialog.setShowHairTip(true);
                        }else {
                            dialog.setShowHairTip(false);
                        }
                        dialog.setListener(new LRSGDialog.DialogListener()
                        {
                            @Override
                            public void onOkClicked()
                            {
                                GameContext.mLrsgProcedure.buyEquip(equip, mScene, null);
                                
                                dialog.dismiss();
                            }
                            @Override
                            public void onOkClicked1()
                            {
                                if (mTryOnListener != null)
                                {
                                    mTryOnEquip = equip;
                                    mTryOnListener.onPreviewClicked(equip);
                                }
                                registerEntityModifier(new MoveYModifier(0.2f, 0f, moveY, new IEntityModifier.IEntityModifierListener()
                                {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
                                    {

                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
                                    {
                                        confirmButton.setVisible(true);
                                        registerTouchArea(confirmButton);
                                        returnButton.setVisible(true);
                                        registerTouchArea(returnButton);
                                    }
                                }));
                            }

                            @Override
                            public void onDismissed2()
                            {
                                super.onDismissed2();
                                GameContext.isNoMoney = false;
                            }
                        });
                        dialog.setIsShowMask(false);
                        dialog.setIfCreateNewScene(false, mScene);
                        DialogQueue.enqueue(dialog);
                    }
                    
                    
                });
            }
        }       
    }
    
    /**
     * Two instances can be set: mListener serves backpack actions and mTryOnListener serves store
     * actions.
     */
    public interface DressUpListener
    {
        /**
         * Called when a backpack thumbnail is clicked or a store item is tried on.
         */
        public abstract void onPreviewClicked(Equip equip);

        /**
         * Called from the confirm button with the chosen item; in store mode this is the item
         * returned by buyEquip.
         */
        public abstract void onOkClicked(Equip equip);

        /**
         * Called from the return button to undo the preview.
         */
        public abstract void onReturnClicked();

        /**
         * Called only on mListener, when the close button is pressed.
         */
        public abstract void onDismissed();
    }

}

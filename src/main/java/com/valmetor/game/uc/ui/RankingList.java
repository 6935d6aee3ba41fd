/*
 * Shows a scene with three ranking boards (power, assistant and wealth). Each board holds two
 * slots, 0 for world and 1 for friend, and each column of a board is its own list. The constructor
 * starts a RankingListRequest and builds the background, the tabs and the title. The public
 * init*List methods store incoming lists into a slot. onManagedUpdate then polls until the
 * selected tab's current slot has ids, and loadFinish builds the list view, the own-rank text and
 * the two buttons. Tab clicks and the world/friend button choose which lists createViews reads,
 * while getMySelfRanking finds the player's rows to highlight and scroll to.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class RankingList extends GameScene {
	private final String TAG = "RankingList";
	/**
	 * While true, onManagedUpdate keeps polling for data and doDraw shows only the loading text,
	 * so the list view, rank text and buttons are not touched before loadFinish has created them.
	 */
	private boolean mIsLoading;// 是否正在加载

	private RankingListRequest mRankingRequest;

	// 从服务器获取数据
	// 战力榜
	private ArrayList<Long>[] mAtkRankListId = new ArrayList[2];// 战力榜排名玩家id
	/**
	 * The rows of one slot are spread over these parallel lists: entry i of each list belongs to
	 * the same row i, so all lists in a slot must have the same length as the id list, which
	 * getLength uses as the row count.
	 */
	private ArrayList<String>[] mAtkRankListName = new ArrayList[2];// 战力榜玩家名
	private ArrayList<Integer>[] mAtkRankListAtk = new ArrayList[2];// 战力榜玩家总战力
	private ArrayList<Integer>[] mAtkRankListLevel = new ArrayList[2];// 战力榜玩家等级
	private ArrayList<String>[] mAtkRankListCountry = new ArrayList[2];// 战力榜玩家势力
	// 副将榜
	private ArrayList<Long>[] mAssistantRankListId = new ArrayList[2];
	/**
	 * Slot index here follows the same rule as the power board: 0 is world, 1 is friend.
	 */
	private ArrayList<String>[] mAssistantRankListName = new ArrayList[2];
	private ArrayList<Integer>[] mAssistantRankListAtk = new ArrayList[2];
	private ArrayList<Integer>[] mAssistantRankListExp = new ArrayList[2];// 副将修为
	private ArrayList<String>[] mAssistantRankListMasterName = new ArrayList[2];// 副将主公名字
	// 财富榜
	private ArrayList<Long>[] mWealthRankListId = new ArrayList[2];
	/**
	 * Gold amounts are held as Integer, like the other numeric columns.
	 */
	private ArrayList<String>[] mWealthRankListName = new ArrayList[2];
	private ArrayList<Integer>[] mWealthRankListGold = new ArrayList[2];
	private ArrayList<Integer>[] mWealthRankListLevel = new ArrayList[2];
	private ArrayList<String>[] mWealthRankListCountry = new ArrayList[2];

	// 图片资源
	private ResourceFacade mResource;
	private AnimButton[] mTabBtns = new AnimButton[3];
	private final float[] mTabBtnPosition = { 20, 5 };

	private AndviewContainer mTitle;
	private AndviewContainer mBackground;
	private AndListView mListView;
	/**
	 * Rebuilt by createViews on every list refresh and handed to the adapter created in
	 * createListView.
	 */
	private ArrayList<RankingView> mViews = new ArrayList<RankingView>();

	/**
	 * Row width and height in pixels, used for title, rows and highlight rect; with a scene width
	 * of 800 the content starts at x = (800 - 750) / 2 = 25.
	 */
	private final int[] viewSize = { 750, 46 };
	/**
	 * x, y of the "me" button and the world/friend toggle button.
	 */
	private final float[][] btnPositions = { { 500, 415 }, { 650, 415 } };

	/**
	 * Row gap passed to the adapter; doBtnClick scrolls with the literal 5, which matches it.
	 */
	private final int mGap = 5;

	private AnimButton mBtnMyself;
	private AnimButton mBtnWorldAndFriend;// 这个按钮点击可以切换世界和好友榜
	private ChangeableText mRankingText;// “您的排名”

	private Text mLoading;

	// false为好友榜 true为世界榜
	private boolean mIsWorldRanking;

	/**
	 * initData must run first, because the init*List methods append country names into the lists
	 * it creates.
	 */
	public RankingList() {
		initData();
		mIsLoading = true;

		mRankingRequest = new RankingListRequest(this);
		mRankingRequest.requestRankingList();
		mResource = GameContext.getResourceFacade();
		initBackground();
		initTabs();
		createTitle();
		mIsWorldRanking = true;

		// Centered on an 800x480 scene.
		mLoading = new Text(0, 0, ResourceFacade.font_brown_24, "Loading");
		mLoading.setPosition((800 - mLoading.getWidth()) / 2,
				(480 - mLoading.getHeight()) / 2);
	}

	/**
	 * Gives every column of both slots an empty list, so getLength, onManagedUpdate and
	 * createViews read size 0 instead of failing before data arrives.
	 */
	private void initData() {
		for (int i = 0; i < 2; i++) {
			// 战力榜
			mAtkRankListId[i] = new ArrayList<Long>();
			mAtkRankListName[i] = new ArrayList<String>();
			mAtkRankListAtk[i] = new ArrayList<Integer>();
			mAtkRankListLevel[i] = new ArrayList<Integer>();
			mAtkRankListCountry[i] = new ArrayList<String>();

			// 副将榜
			mAssistantRankListId[i] = new ArrayList<Long>();
			mAssistantRankListName[i] = new ArrayList<String>();
			mAssistantRankListAtk[i] = new ArrayList<Integer>();
			mAssistantRankListExp[i] = new ArrayList<Integer>();
			mAssistantRankListMasterName[i] = new ArrayList<String>();

			// 财富榜
			mWealthRankListId[i] = new ArrayList<Long>();
			mWealthRankListName[i] = new ArrayList<String>();
			mWealthRankListGold[i] = new ArrayList<Integer>();
			mWealthRankListLevel[i] = new ArrayList<Integer>();
			mWealthRankListCountry[i] = new ArrayList<String>();
		}
	}

	/**
	 * Runs from onManagedUpdate each time polling sees data for the current tab and slot, so it
	 * rebuilds the text, list and buttons again after each tab change.
	 */
	private void loadFinish() {
		mIsLoading = false;
		mRankingText = new ChangeableText(0, 0, ResourceFacade.font_brown_24,
				getMySelfRankingToString());
		// Placed at x = 25, y = 425, left of the buttons at y = 415.
		mRankingText.setPosition((800 - viewSize[0]) / 2, 425);

		createListView();
		createButtons();
	}

	/**
	 * The close listener returns to the home scene.
	 */
	private void initBackground() {
		mBackground = UiTools.getBackground(false,
				new UiTools.CloseListener() {
					@Override
					public void close() {
						closeRanking();
					}
				});
		registerTouchArea(mBackground);
	}

	/**
	 * Tabs are 0 power, 1 assistant, 2 wealth; getCurrentTabIndex, createTitle, createViews and
	 * getMySelfRanking all switch on this order.
	 */
	private void initTabs() {
		float padding = 10;

		for (int i = 0; i < mTabBtns.length; i++) {
			Sprite tab = new Sprite(0, 0,
					mResource.getTextureRegion("jm_label.png"));
			Sprite selectedBg = new Sprite(0, 0,
					mResource.getTextureRegion("jm_label_selected.png"));

			// Copied into a final local so each anonymous click handler keeps its own tab number.
			final int index = i;
			mTabBtns[i] = new AnimButton(tab.getWidth(), tab.getHeight()) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CHANGE_TAB);
					setTabSelected(index);
				}
			};
			Sprite content = null;
			switch (i) {
			case 0:
				content = new Sprite(0, 0,
						mResource.getTextureRegion("forceladder.png"));
				break;
			case 1:
				content = new Sprite(0, 0,
						mResource.getTextureRegion("generalladder.png"));
				break;
			case 2:
				content = new Sprite(0, 0,
						mResource.getTextureRegion("richladder.png"));
				break;
			}

			mTabBtns[i].setNormalBg(tab);
			mTabBtns[i].setContent(content);
			mTabBtns[i].setSelectedBg(selectedBg);
			// Tab i sits at x = 20 + i * (tabWidth + 10), y = 5; with a 100 px tab the third tab
			// lands at 20 + 2 * 110 = 240.
			mTabBtns[i].setPosition(mTabBtnPosition[0] + i
					* (tab.getWidth() + padding), mTabBtnPosition[1]);

			registerTouchArea(mTabBtns[i]);
		}

		// Selecting tab 0 here also calls createTitle, which needs every tab button to exist
		// already.
		setTabSelected(0);
	}

	// 创建ListView，在有数据或切换世界和好友榜的时候调用这个方法
	private void createListView() {
		// Visible row count: the viewport height is 46 * 6 + 25 = 301 px.
		int length = 6;

		createViews();
		mListView = new AndListView(viewSize[0], viewSize[1] * length + 25,
				true, ScrollViewport.Direction.vertical,
				new RankingListViewAdapter(mViews, mGap));
		// Placed directly under the title: y = 65 + 46 = 111.
		mListView.setPosition((800 - mListView.getWidth()) / 2,
				mTitle.getY() + mTitle.getHeight());
		registerTouchArea(mListView);

		mRankingText.setText(getMySelfRankingToString());
	}

	/**
	 * Rebuilds the five column headers for the selected tab, so it is called again from
	 * setTabSelected.
	 */
	private void createTitle() {
		mTitle = new AndviewContainer(viewSize[0], viewSize[1]);
		String[] titles = (String[]) null;
		switch (getCurrentTabIndex()) {
		case 0:
			titles = new String[] { "排名", "玩家名称", "总战力", "等级", "所属势力" };
			break;
		case 1:
			titles = new String[] { "排名", "副将名称", "总战力", "修为", "主公" };
			break;
		case 2:
			titles = new String[] { "排名", "玩家名称", "当前金币", "等级", "所属势力" };
			break;
		}

		Text[] titleText = new Text[5];
		// 750 / 5 = 150 px per column; each header is centered at i * 150 + (150 - textWidth) / 2.
		float width = viewSize[0] / 5;

		for (int i = 0; i < titleText.length; i++) {
			titleText[i] = new Text(0, 0, ResourceFacade.font_brown_24,
					titles[i]);
			titleText[i].setPosition(i * width
					+ (width - titleText[i].getWidth()) / 2,
					(viewSize[1] - titleText[i].getHeight()) / 2);
			mTitle.attachChild(titleText[i]);
		}

		// The title sits at x = 25, y = 65, and createListView places the list right below it.
		mTitle.setPosition((800 - viewSize[0]) / 2, 65);
	}

	/**
	 * Builds one RankingView per row of the current tab and slot, and the displayed rank is the
	 * 1-based position, so row index 0 shows "1".
	 */
	@SuppressWarnings("boxing")
	private void createViews() {
		mViews.clear();

		int index;
		// 世界榜为0，好友榜为1
		if (mIsWorldRanking) {
			index = 0;
		} else {
			index = 1;
		}

		// One array of five cells is filled for every row before being passed to the RankingView
		// constructor.
		final String[] contents = new String[5];

		for (int i = 0; i < getLength(); i++) {
			contents[0] = String.valueOf(i + 1);// 整型转为String

			switch (getCurrentTabIndex()) {
			case 0:
				contents[1] = mAtkRankListName[index].get(i);
				contents[2] = String.valueOf(mAtkRankListAtk[index].get(i));
				contents[3] = String.valueOf(mAtkRankListLevel[index].get(i))
						+ International.getString(R.string.level);
				contents[4] = mAtkRankListCountry[index].get(i);
				break;
			case 1:
				contents[1] = mAssistantRankListName[index].get(i);
				contents[2] = String.valueOf(mAssistantRankListAtk[index]
						.get(i));
				contents[3] = String.valueOf(mAssistantRankListExp[index]
						.get(i));
				contents[4] = mAssistantRankListMasterName[index].get(i);
				break;
			case 2:
				contents[1] = mWealthRankListName[index].get(i);
				contents[2] = String.valueOf(mWealthRankListGold[index].get(i));
				contents[3] = String.valueOf(mWealthRankListLevel[index].get(i))
						+ International.getString(R.string.level);
				contents[4] = mWealthRankListCountry[index].get(i);
				break;
			}

			RankingView view = new RankingView(viewSize[0], viewSize[1],
					contents);

			// Every row whose index appears in getMySelfRanking gets the purple background; on the
			// assistant tab that can be several rows.
			for (int j = 0; j < getMySelfRanking().size(); j++) {
				if (i == getMySelfRanking().get(j)) {
					view.setBackground(UiTools.getPurpleRect(viewSize[0],
							viewSize[1]));
				}
			}

			mViews.add(view);
		}

	}

	/**
	 * Both buttons share the jm_button size; updateBtns then sets their backgrounds, icons and
	 * touch registration.
	 */
	private void createButtons() {
		Sprite bgCanClick = new Sprite(0, 0,
				mResource.getTextureRegion("jm_button.png"));

		mBtnMyself = new AnimButton(bgCanClick.getWidth(),
				bgCanClick.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				doBtnClick(0);
			}
		};
		mBtnMyself.setPosition(btnPositions[0][0], btnPositions[0][1]);

		mBtnWorldAndFriend = new AnimButton(bgCanClick.getWidth(),
				bgCanClick.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				doBtnClick(1);
			}
		};
		mBtnWorldAndFriend
				.setPosition(btnPositions[1][0], btnPositions[1][1]);

		updateBtns();
	}

	/**
	 * Called after each list rebuild so the buttons match the current slot.
	 */
	private void updateBtns() {
		Sprite bgCanClick = new Sprite(0, 0,
				mResource.getTextureRegion("jm_button.png"));
		Sprite bgNotClick = new Sprite(0, 0,
				mResource.getTextureRegion("graybutton.png"));

		// Without an own entry the "me" button turns gray and stops receiving touches, which keeps
		// doBtnClick(0) from reading entry 0 of an empty list.
		if (getMySelfRanking().size() > 0) {
			mBtnMyself.setNormalBg(bgCanClick);
			registerTouchArea(mBtnMyself);
		} else {
			mBtnMyself.setNormalBg(bgNotClick);
			unregisterTouchArea(mBtnMyself);
		}
		mBtnMyself.setContent(new Sprite(0, 0, mResource
				.getTextureRegion("grayme.png")));

		mBtnWorldAndFriend.setNormalBg(bgCanClick);
		// The icon names the board the button switches to: friendladder while the world board is
		// shown, worldladder otherwise.
		if (mIsWorldRanking) {
			mBtnWorldAndFriend.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("friendladder.png")));
		} else {
			mBtnWorldAndFriend.setContent(new Sprite(0, 0, mResource
					.getTextureRegion("worldladder.png")));
		}

		registerTouchArea(mBtnWorldAndFriend);
	}

	/**
	 * Action 0 scrolls to the player's first own row; action 1 toggles world/friend and rebuilds.
	 */
	@SuppressWarnings("boxing")
	private void doBtnClick(int index) {
		switch (index) {
		// 滚到自己排名的item
		case 0:
			int num = getMySelfRanking().get(0);
			// Moves the list so the own row sits two rows below the top: for num = 10 the offset
			// is -(10 - 2) * (46 + 5) = -408 px.
			float offy = -(num - 2) * (viewSize[1] + 5);
			mListView.setY(offy);
			break;
		case 1:
			// Flipping the flag changes the slot read by createViews, getLength and
			// getMySelfRanking, so the rebuild must follow it.
			mIsWorldRanking = !mIsWorldRanking;
			createListView();
			updateBtns();
			break;
		}
	}

	// 把势力编号转化成对应势力文字
	private String getCountry(byte type) {
		// Bytes 0, 1 and 2 map to the three named countries, and any other value gives
		// country_other.
		String country;
		switch (type) {
		case 0:
			country = International.getString(R.string.country_wei);
			break;
		case 1:
			country = International.getString(R.string.country_shu);
			break;
		case 2:
			country = International.getString(R.string.country_wu);
			break;
		default:
			country = International.getString(R.string.country_other);
			break;
		}

		return country;
	}

	// 关闭排行榜
	private void closeRanking() {
		// Swaps the active scene back to the home scene kept in GameContext.
		GameContext.setCurrentScene(GameContext.mHomeScene);

	}

	// 得到当前tab的索引值
	private int getCurrentTabIndex() {
		// Returns the first selected tab, or 0 when none is selected.
		int index = 0;

		for (int i = 0; i < mTabBtns.length; i++) {
			if (mTabBtns[i].isSelected()) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 玩家自己的排名，显示在listview的下面
	private String getMySelfRankingToString() {
		// Builds the slot label followed by the first own rank shown 1-based (row index 4 gives
		// "5"), or a no-rank text when the list is empty.
		String str;

		// 首先判断是世界排行还是好友排行
		if (mIsWorldRanking) {
			str = International.getString(R.string.world_ranking);
		} else {
			str = International.getString(R.string.friend_ranking);
		}

		// 判断自己排名情况
		if (getMySelfRanking().size() > 0) {
			str += "" + (getMySelfRanking().get(0) + 1)
					+ International.getString(R.string.ranking);
		} else {
			str += International.getString(R.string.no_ranking);
		}

		return str;
	}

	// 返回自己的排名，可能有多个
	@SuppressWarnings("boxing")
	private ArrayList<Integer> getMySelfRanking() {
		// Collects 0-based row indices of the current tab and slot that belong to the player.
		ArrayList<Integer> ranking = new ArrayList<Integer>();

		int index;
		if (mIsWorldRanking) {
			index = 0;
		} else {
			index = 1;
		}

		// Stays null only if the tab index were outside 0..2, which getCurrentTabIndex does not
		// return.
		ArrayList<Long> idList = null;
		switch (getCurrentTabIndex()) {
		case 0:
			idList = mAtkRankListId[index];
			break;

		case 1:
			idList = mAssistantRankListId[index];
			break;

		case 2:
			idList = mWealthRankListId[index];
			break;
		}

		User user = GameContext.getUser();

		List<AssistantFigure> figures = user.getAllAssistant();

		for (int i = 0; i < idList.size(); i++) {
			// On the assistant board a row matches when its id equals the user id of any of the
			// player's assistant figures, and every match is kept with no break.
			if (getCurrentTabIndex() == 1) {
				for (int j = 0;j < figures.size(); j++)
				{
					if (figures.get(j).getUser().getID() == idList.get(i)) {
						ranking.add(i);
					}
				}
			}

			else if (user.getID() == idList.get(i)) {
				// On the other boards only the first row carrying the player's own id is kept.
				ranking.add(i);
				break;
			}
		}

		return ranking;
	}

	// 在tab有变化的时候，需要重画，这个方法是把各个标签值和索引联系到一起
	private void setTabSelected(int index) {
		// Only one tab stays selected, which getCurrentTabIndex and doDraw rely on.
		for (AnimButton btn : mTabBtns) {
			btn.setSelected(false);
		}

		mTabBtns[index].setSelected(true);

		createTitle();

		// Puts the scene back into polling, so the next onManagedUpdate calls loadFinish once the
		// new tab's current slot has ids.
		mIsLoading = true;

		if (!mIsLoading) {
			createListView();
		}
	}

	// 获取对应榜单的排名总数
	private int getLength() {
		// Row count is the size of the id list for the current tab and slot.
		int index;
		if (mIsWorldRanking) {
			index = 0;
		} else {
			index = 1;
		}

		int length = 0;
		switch (getCurrentTabIndex()) {
		case 0:
			length = mAtkRankListId[index].size();
			break;

		case 1:
			length = mAssistantRankListId[index].size();
			break;

		case 2:
			length = mWealthRankListId[index].size();
			break;
		}
		return length;
	}

	/**
	 * 初始化战力表
	 * 
	 */
	public void initAtkRankList(byte type, ArrayList<Long> idList,
			ArrayList<String> nameList, ArrayList<Integer> atkList,
			ArrayList<Integer> levelList, ArrayList<Byte> typeList) {
		// type selects slot 0 (world) or 1 (friend), and the given lists are stored as they are,
		// not copied into new lists.
		mAtkRankListId[type] = idList;
		mAtkRankListName[type] = nameList;
		mAtkRankListAtk[type] = atkList;
		mAtkRankListLevel[type] = levelList;

		// Countries are converted from bytes and appended to the existing country list of that
		// slot, so it grows by typeList.size() per call.
		for (int j = 0; j < typeList.size(); j++) {
			mAtkRankListCountry[type].add(getCountry(typeList.get(j)));
		}
	}

	/**
	 * 初始化副将榜信息。
	 */
	public void initAssistantList(byte type, ArrayList<Long> idList,
			ArrayList<String> nameList, ArrayList<Integer> atkList,
			ArrayList<Integer> expList, ArrayList<String> masterNameList) {
		// All five assistant columns are stored directly, with no conversion step.
		mAssistantRankListId[type] = idList;
		mAssistantRankListName[type] = nameList;
		mAssistantRankListAtk[type] = atkList;
		mAssistantRankListExp[type] = expList;
		mAssistantRankListMasterName[type] = masterNameList;
	}

	/**
	 * 初始化财富榜信息
	 */
	public void initWealthRankList(byte type, ArrayList<Long> idList,
			ArrayList<String> nameList, ArrayList<Integer> goldList,
			ArrayList<Integer> levelList, ArrayList<Byte> typeList) {
		mWealthRankListId[type] = idList;
		mWealthRankListName[type] = nameList;
		mWealthRankListGold[type] = goldList;
		mWealthRankListLevel[type] = levelList;
		// Same byte-to-country conversion as the power board.
		for (int j = 0; j < typeList.size(); j++) {
			mWealthRankListCountry[type].add(getCountry(typeList.get(j)));
		}
	}

	/**
	 * Polls each frame while loading: a non-empty id list for the current tab and slot triggers
	 * loadFinish, and otherwise the list view gets its scroll update.
	 */
	@Override
	protected void onManagedUpdate(float secondsElapsed) {
		if (mIsLoading) {
			int index;
			if (mIsWorldRanking) {
				index = 0;
			} else {
				index = 1;
			}
			switch (getCurrentTabIndex()) {
			case 0:
				if (mAtkRankListId[index].size() > 0) {
					loadFinish();
				}
				break;
			case 1:
				if (mAssistantRankListId[index].size() > 0) {
					loadFinish();
				}
				break;
			case 2:
				if (mWealthRankListId[index].size() > 0) {
					loadFinish();
				}
				break;
			}
		} else {
			// Runs only after loadFinish, when mListView exists.
			mListView.onUpdate(secondsElapsed);
		}
		super.onManagedUpdate(secondsElapsed);
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// Unselected tabs are drawn before the background, so the background covers them.
		for (AnimButton btn : mTabBtns) {
			if (!btn.isSelected()) {
				btn.onDraw(pGL, pCamera);
			}
		}

		// 游戏背景
		mBackground.onDraw(pGL, pCamera);

		// The selected tab is drawn after the background so it appears in front of it.
		for (AnimButton btn : mTabBtns) {
			if (btn.isSelected()) {
				btn.onDraw(pGL, pCamera);
			}
		}

		// The list-related entities drawn in the else branch are created by loadFinish.
		if (mIsLoading) {
			// 显示loading
			mLoading.onDraw(pGL, pCamera);
		} else {
			// 标题
			mTitle.onDraw(pGL, pCamera);
			mListView.onDraw(pGL, pCamera);
			mRankingText.onDraw(pGL, pCamera);
			mBtnMyself.onDraw(pGL, pCamera);
			mBtnWorldAndFriend.onDraw(pGL, pCamera);
		}

		super.doDraw(pGL, pCamera);
	}

	/**
	 * Replaces both slots of all three boards with 50 rows each; every row in slot i repeats the
	 * same values, e.g. slot 0 has id 1, power 990 and level 10.
	 */
	@SuppressWarnings("boxing")
	private void testData() {

		for (int i = 0; i < 2; i++) {
			// 战力榜
			mAtkRankListId[i] = new ArrayList<Long>();
			mAtkRankListName[i] = new ArrayList<String>();
			mAtkRankListAtk[i] = new ArrayList<Integer>();
			mAtkRankListLevel[i] = new ArrayList<Integer>();
			mAtkRankListCountry[i] = new ArrayList<String>();

			// 副将榜
			mAssistantRankListId[i] = new ArrayList<Long>();
			mAssistantRankListName[i] = new ArrayList<String>();
			mAssistantRankListAtk[i] = new ArrayList<Integer>();
			mAssistantRankListExp[i] = new ArrayList<Integer>();
			mAssistantRankListMasterName[i] = new ArrayList<String>();

			// 财富榜
			mWealthRankListId[i] = new ArrayList<Long>();
			mWealthRankListName[i] = new ArrayList<String>();
			mWealthRankListGold[i] = new ArrayList<Integer>();
			mWealthRankListLevel[i] = new ArrayList<Integer>();
			mWealthRankListCountry[i] = new ArrayList<String>();

			// All rows of a slot share one id, so getMySelfRanking either matches every row or
			// none.
			for (int j = 0; j < 50; j++) {
				// 战力榜
				mAtkRankListId[i].add((long) (i + 1));
				mAtkRankListName[i].add("战力榜" + (i + 1));
				mAtkRankListAtk[i].add(i + 990);
				mAtkRankListLevel[i].add(10 + i);
				mAtkRankListCountry[i].add("魏国");

				// 副将榜
				mAssistantRankListId[i].add((long) (i + 1));
				mAssistantRankListName[i].add("副将榜" + (i + 1));
				mAssistantRankListAtk[i].add(i + 880);
				mAssistantRankListExp[i].add(100 + i);
				mAssistantRankListMasterName[i].add("主公" + (i + 1));

				// 财富榜
				mWealthRankListId[i].add((long) (i + 1));
				mWealthRankListName[i].add("财富榜" + (i + 1));
				mWealthRankListGold[i].add(i + 770);
				mWealthRankListLevel[i].add(20 + i);
				mWealthRankListCountry[i].add("蜀国");
			}
		}
	}
}

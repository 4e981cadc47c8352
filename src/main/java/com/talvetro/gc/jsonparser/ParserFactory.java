/*
 * Maps integer response-type codes to the parser for that response, with the raw JSON string
 * passed to the parser's constructor. Many constants deliberately share a value, such as the
 * challenge, high-score and account groups. A switch cannot repeat a value, so createParser lists
 * one constant per value, and every alias of that value gets the same parser. Codes with no case
 * label make createParser throw IllegalArgumentException.
 */
package com.talvetro.gc.jsonparser;

/**
 * Parser create helper class
 * 
 */
public class ParserFactory {
	
	/**
	 * 显示玩家信息<br>
	 */
	public static final int TYPE_PLAYERS_SHOW = 1;
	/**
	 * 添加好友，同意好友请求<br>
	 */
	public static final int TYPE_FRIENDSHIPS_CREATE = 1;
	/**
	 * 返回与指定的目标玩家的共同好友
	 */
	public static final int TYPE_COMMON_FREIENDS = 2;
	/**
	 * The same value as TYPE_COMMON_FREIENDS, like the three constants below; createParser sends
	 * all of them to FriendsParser through TYPE_PLAYERS_FRIENDS.
	 */
	public static final int TYPE_CURRENT_PLAYER_PENDING_FRIENDS = 2;
	public static final int TYPE_PLAYERS_FRIENDS = 2;
	public static final int TYPE_PLAYERS_FOLLOWERS = 2;
	public static final int TYPE_FOLLOWERS = 2;
	/**
	 * 取得好友<br>
	 */
	public static final int TYPE_FRIENDSHIPS_SHOW = 3;
	
	
	
	/**
	 * The value 4 is matched by the TYPE_GAMES_SHOW case and yields a GameParser.
	 */
	public static final int TYPE_GAMES_SHOW = 4;
	/**
	 * The value 5 yields a PlayRecordsParser.
	 */
	public static final int TYPE_PLAYRECORDS_PLAYER_PLAYED = 5;
	/**
	 * 获取当前账号的游戏记录<br>
	 */
	public static final int TYPE_PLAYRECORDS_SHOW = 6;
	/**
	 * 更新游戏收藏的状态
	 */
	public static final int TYPE_PLAYRECORDS_UPDATE_FAVORITE = 6;
	/**
	 * 分数信息<br>
	 */
	public static final int TYPE_HIGHSCORES_SHOW = 7;
	/**
	 * 创建分数信息<br>
	 */
	public static final int TYPE_HIGHSCORES_CREATE = 7;
	/**
	 * 某个时间段的分数排名<br>
	 */
	public static final int TYPE_HIGHSCORES_ALL_RANKLIST = 9;
	/**
	 * The value 9 is shared by all six rank-list constants, so week, day, all-time and friends
	 * rank lists all yield a HighscoresParser.
	 */
	public static final int TYPE_HIGHSCORES_WEEK_RANKLIST = 9;
	public static final int TYPE_HIGHSCORES_FRIENDS_WEEK_RANKLIST = 9;
	public static final int TYPE_HIGHSCORES_FRIENDS_DAY_RANKLIST = 9;
	public static final int TYPE_HIGHSCORES_FRIENDS_ALL_RANKLIST = 9;
	public static final int TYPE_HIGHSCORES_DAY_RANKLIST = 9;
	/**
	 * 排行榜信息<br>
	 */
	public static final int TYPE_LEADERBOARDS = 10;
	/**
	 * 单个排行榜详细数据
	 */
	public static final int TYPE_LEADERBOARDS_SHOW = 11;
	/**
	 * 帐号检测<br>
	 */
	public static final int TYPE_ACCOUNT_VERIFY_CREDENTIALS = 12;
	/**
	 * The show and update constants share 13, so both yield a PlayerAchievementParser.
	 */
	public static final int TYPE_PLAYERACHIEVEMENTS_SHOW = 13;
	public static final int TYPE_PLAYERACHIEVEMENTS_UPDATE = 13;
	/**
	 * 获取对应的成长信息<br>
	 */
	public static final int TYPE_PLAYERACHIEVEMENTS = 14;
	/**
	 * 可用的挑战模式<br>
	 */
	public static final int TYPE_CHALLENGEMODES = 15;
	/**
	 * 显示某指定的挑战模式
	 */
	public static final int TYPE_CHALLENGEMODES_SHOW = 16;
	/**
	 * 取得玩家的挑战列表
	 */
	public static final int TYPE_CHALLENGES = 17;
	/**
	 * 显示挑战
	 */
	public static final int TYPE_CHALLENGES_SHOW = 18;
	/**
	 * All constants equal to 18, including TYPE_CHALLENGES_SHOW, yield a ChallengeParser through
	 * the TYPE_CHALLENGES_CREATE case.
	 */
	public static final int TYPE_CHALLENGES_CREATE = 18;   // 创建一个挑战
	public static final int TYPE_CHALLENGES_ACCEPT = 18;   // 接受一个挑战
	public static final int TYPE_CHALLENGES_REJECT = 18;   // 拒绝一个挑战
	public static final int TYPE_CHALLENGES_UPDATE = 18;   // 更新挑战
	public static final int TYPE_CHALLENGES_BEGIN = 18;    // 开始挑战
	public static final int TYPE_CHALLENGES_ESCAPE = 18;   // 逃避一个挑战
	/**
	 * 可用的成长目标
	 */
	public static final int TYPE_ACHIEVEMENTS = 19;
	/**
	 * 显示指定的成长目标
	 */
	public static final int TYPE_ACHIEVEMENTS_SHOW = 20;
	/**
	 * 取得某指定挑战的历史记录
	 */
	public static final int TYPE_CHALLENGEHISTORIES_SHOW = 22;
	/**
	 * 取得全部挑战的历史记录
	 */
	public static final int TYPE_CHALLENGEHISTORIES = 21;
	/**
	 * The same value, 99, as the account create and update constants below, so player-options
	 * responses are also parsed by PlayerOptionsParser.
	 */
	public static final int TYPE_PLAYER_OPTIONS = 99;
	/**
	 * 获取会话
	 */
	public static final int TYPE_ACCOUNT_SESSION = 103;
	
	/**
	 * 帐号信息<br>
	 * 创建一个帐号<br>
	 * 更新密码<br>
	 * 更新头像<br>
	 * 更新个人资料
	 */
	public static final int TYPE_ACCOUNT_CREATE = 99;
	/**
	 * The password, avatar and profile updates share 99 and so yield a PlayerOptionsParser.
	 */
	public static final int TYPE_ACCOUNT_UPDATE_PASSWORD = 99;
	public static final int TYPE_ACCOUNT_UPDATE_AVATAR = 99;
	public static final int TYPE_ACCOUNT_UPDATE_PROFILE = 99;
	/**
	 * Shares 115 with TYPE_GURUS, so both yield a PlayersLimitedParser.
	 */
	public static final int TYPE_PLAYERS_LIMITED = 115;
	/**
	 * 显示与当前玩家相关的动态消息
	 */
	public static final int TYPE_ACTIVITIES= 111;
	/**
	 * The value 102 yields a GameStatusParser.
	 */
	public static final int TYPE_GAME_STATUS = 102;
	/**
	 * The value 121 yields a PaymentParser.
	 */
	public static final int TYPE_PAYMENT = 121;
	/**
	 * 显示玩家成就总汇
	 */
	public static final int TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES = 112;
	/**
	 * 请求弹出消息
	 */
	public static final int TYPE_POPUPMESSAGES = 110;
	/**
	 * 挑战桌
	 */
	public static final int TYPE_TOURNAMENT_DESK = 113;
	/**
	 * Neither 114 nor 113 from TYPE_TOURNAMENT_DESK has a case label, so createParser throws
	 * IllegalArgumentException for them, as it does for the challenge-history codes 21 and 22.
	 */
	public static final int TYPE_TOURNAMENT = 114;
	/**
	 * 玩家Coins
	 */
	public static final int TYPE_COINS = 116;
	/**
	 * 查询Items
	 */
	public static final int TYPE_ITEM = 117;
	/**
	 * 查询Items列表
	 */
	public static final int TYPE_ITEM_LIST = 118;
	/**
	 * 查询商品
	 */
	public static final int TYPE_PRODUCT = 119;
	/**
	 * 查询商品列表
	 */
	public static final int TYPE_PRODUCT_LIST = 120;
	/**
	 * 用于社会化数据返回
	 */
	public static final int TYPE_SOCIAL_CONN = 122;
	/**
	 * The value 123 yields a SocialConnectionArrayParser, distinct from the single-connection code
	 * 122.
	 */
	public static final int TYPE_SOCIAL_CONN_ARRAY = 123;
	/**
	 * 客户端更新判断
	 */
	public static final int TYPE_UPDATE_INFO = 124;
	/**
	 * 错误返回<br>
	 */
	public static final int TYPE_ERROR = 800;
	/**
	 * The same value as TYPE_PLAYERS_LIMITED, so it yields a PlayersLimitedParser.
	 */
	public static final int TYPE_GURUS= 115;
	/**
	 * 游戏排名<br>
	 */
	public static final int TYPE_GAMERANK = 101;
	/**
	 * 游戏基本信息<br>
	 */
	public static final int TYPE_GAMES_MORE = -4;
	
	
	/**
	 * 创建解析器
	 * @param type 某个类型
	 * @param dataSource 解析数据
	 * @return 具有该类型的解析器
	 */
	public static AbstractParser createParser(int type, String dataSource) {
		AbstractParser parser;
		// Only null is rejected here; an empty or blank string still gets a parser, and what
		// happens then depends on that parser's parse.
		if (dataSource==null) {
			throw new IllegalArgumentException("ParserFactory : data can not be null");
		}
		// Each case label stands for every constant with the same value; adding a case for a
		// second alias of a value already listed would not compile.
		switch (type) {
		case TYPE_PLAYERS_SHOW:
			parser = new PlayerParser(dataSource);
			break;
		case TYPE_PLAYERS_FRIENDS:
			parser = new FriendsParser(dataSource);
			break;
		case TYPE_FRIENDSHIPS_SHOW:
			parser = new FriendShipParser(dataSource);
			break;
		// The value 9 is matched through this one alias; the other rank-list constants reach the
		// same case.
		case TYPE_HIGHSCORES_WEEK_RANKLIST:
			parser = new HighscoresParser(dataSource);
			break;
		// Also matches TYPE_HIGHSCORES_SHOW, which has the same value, 7.
		case TYPE_HIGHSCORES_CREATE:
			parser = new HighscoreParser(dataSource);
			break;
		case TYPE_GAMES_SHOW:
			parser = new GameParser(dataSource);
			break;
		// A negative code works like any other case label; -4 yields a GamesParser.
		case TYPE_GAMES_MORE:
			parser = new GamesParser(dataSource);
			break;
		case TYPE_GAME_STATUS:
			parser = new GameStatusParser(dataSource);
			break;
		case TYPE_GAMERANK:
			parser = new GameRankParser(dataSource);
			break;
		case TYPE_PLAYRECORDS_PLAYER_PLAYED:
			parser = new PlayRecordsParser(dataSource);
			break;
		case TYPE_PLAYRECORDS_SHOW:
			parser = new PlayRecordParser(dataSource);
			break;
		// Also matches TYPE_GURUS, which has the same value, 115.
		case TYPE_PLAYERS_LIMITED:
			parser = new PlayersLimitedParser(dataSource);
			break;
		case TYPE_ACCOUNT_VERIFY_CREDENTIALS:
			parser = new AccountParser(dataSource);
			break;
		case TYPE_PLAYERACHIEVEMENTS_SHOW:
			parser = new PlayerAchievementParser(dataSource);
			break;
		case TYPE_PLAYERACHIEVEMENTS:
			parser = new PlayerAchievementsParser(dataSource);
			break;
		case TYPE_CHALLENGEMODES:
			parser = new ChallengeModeListParser(dataSource);
			break;
		case TYPE_CHALLENGEMODES_SHOW:
			parser = new ChallengeModeParser(dataSource);
			break;
		case TYPE_CHALLENGES_CREATE:
			parser = new ChallengeParser(dataSource);
			break;
		case TYPE_CHALLENGES:
			parser = new ChallengesParser(dataSource);
			break;
		case TYPE_LEADERBOARDS:
			parser = new LeaderboardsParser(dataSource);
			break;
		case TYPE_LEADERBOARDS_SHOW:
			parser = new LeaderboardParser(dataSource);
			break;
		case TYPE_ACHIEVEMENTS:
			parser = new AchievementsParser(dataSource);
			break;
		case TYPE_ACHIEVEMENTS_SHOW:
			parser = new AchievementParser(dataSource);
			break;
		// Also matches TYPE_PLAYER_OPTIONS and the three account-update constants, which all equal
		// 99.
		case TYPE_ACCOUNT_CREATE:
			parser = new PlayerOptionsParser(dataSource);
			break;
		case TYPE_ACCOUNT_SESSION:
			parser = new SessionParser(dataSource);
			break;
		case TYPE_ACTIVITIES:
			parser = new ActivitiesParser(dataSource);
			break;
		case TYPE_COINS:
			parser = new CoinsParser(dataSource);
			break;
		case TYPE_ITEM:
			parser = new ItemParser(dataSource);
			break;
		case TYPE_ITEM_LIST:
			parser = new ItemListParser(dataSource);
			break;
		case TYPE_PRODUCT:
			parser = new ProductParser(dataSource);
			break;
		case TYPE_POPUPMESSAGES:
			parser = new PopupMessagesParser(dataSource);
			break;
		case TYPE_PRODUCT_LIST:
			parser = new ProductListParser(dataSource);
			break;
		case TYPE_PAYMENT:
			parser = new PaymentParser(dataSource);
			break;
		case TYPE_PLAYER_ACHIEVEMENTS_ALLGAMES:
			parser = new PAInAllGamesParser(dataSource);
			break;
		case TYPE_UPDATE_INFO:
			parser = new UpdateInfoParser(dataSource);
			break;
		case TYPE_SOCIAL_CONN:
			parser = new SocialConnectionParser(dataSource);
			break;
		case TYPE_SOCIAL_CONN_ARRAY:
			parser = new SocialConnectionArrayParser(dataSource);
			break;
		case TYPE_ERROR:
			parser = new ServerErrorParser(dataSource);
			break;
		// Reached by any code with no case, such as 8, 113, 114, 21 or 22, so callers must pass
		// one of the handled values.
		default:
			throw new IllegalArgumentException("ParserFactory: unknown parser type " + type);
		}
		return parser;
	}
}

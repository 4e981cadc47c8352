/*
 * Models a challenge between two players, a page of challenges, and the server calls that list,
 * show, create and change challenges. Each getPropertyClass builds a table from a JSON key to an
 * accessor that reads or writes one public field, plus a factory for empty instances. Every action
 * method fills a string map and hands it to an anonymous request subclass that supplies the path,
 * the data and a parser type. makeRequest then runs the request, and the result or error message
 * reaches the caller's callback, which may be null. listAvailableFactors alone parses its JSON by
 * hand into a ChallengeFactor.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.DataRequest;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Challenge extends Property {
/**
 * Filled only by listAvailableFactors. Each String[] comes from splitting an underscore-joined
 * server string, and is null when that string is empty.
 */
public static final class ChallengeFactor {
    public int base;
    public String[] factors;
    public int max_factor;
    public int min_factor;
    public String[] zone_levels;
    public String[] zone_names;
}

/**
 * One page of challenges, built by the TYPE_CHALLENGES parser for listChallenges, with cursors for
 * the neighbouring pages.
 */
public static final class Challenges extends Property {
	public static final String CHALLENGES = "challenges";
	public static final String CLASS_NAME = "Challenges";
	private static final String NEXT_CURSOR = "next_cursor";
	private static final String PREV_CURSOR = "prev_cursor";
	private static final long serialVersionUID = -417363061688139351L;

	/**
	 * Maps four keys: next_cursor, prev_cursor, challenges and context. A reader can start from
	 * the factory's empty instance and fill each field through these accessors.
	 */
	public static final PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(Challenges.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Challenges();
			}
		};
		HashMap<String, AbstractProperty> map = pc.properties;
		map.put(NEXT_CURSOR,
				new IntProperty(NEXT_CURSOR) {

					@Override
					public int get(Property object) {
						return ((Challenges) object).nextCursor;
					}

					@Override
					public void set(Property object, int value) {
						((Challenges) object).nextCursor = value;
					}
				});
		map.put(PREV_CURSOR,
				new IntProperty(PREV_CURSOR) {

					@Override
					public int get(Property object) {
						return ((Challenges) object).prevCursor;
					}

					@Override
					public void set(Property object, int value) {
						((Challenges) object).prevCursor = value;
					}
				});
		// The element class Challenge is passed to ArrayProperty. set stores the list through an
		// unchecked cast, so its elements are not checked when it is assigned.
		map.put(CHALLENGES,
				new ArrayProperty(Challenge.class) {
					@Override
					public List<? extends Property> get(Property object) {
						return ((Challenges) object).challenges;
					}

					@Override
					public void set(Property object, List<?> value) {
						((Challenges) object).challenges = (List<Challenge>) value;
					}
				});
		// CONTEXT here is the enclosing Challenge's private constant "context", which a nested
		// class may read.
		map.put(CONTEXT,
			   new StringProperty(CONTEXT) {

					@Override
					public String get(Property object) {
						return ((Challenges)object).context;
					}

					@Override
					public void set(Property object, String value) {
						((Challenges)object).context = value;
					}});
		return pc;
	}

	public List<Challenge> challenges;
	/**
	 * Both cursors start at -1 and keep that value unless their accessor's set is called.
	 */
	public int nextCursor = -1;
	public int prevCursor = -1;
	public String context;
}

/**
 * RequestCallback supplies onFail(String), and every request in this class forwards its error
 * message there.
 */
public interface ListFactorsCB extends RequestCallback {
    void onSuccess(ChallengeFactor cf);
}

public interface ListCallback extends RequestCallback {
    void onSuccess (Challenges cls);
}

public interface ChallengeCallback extends RequestCallback {
    void onSuccess (Challenge c);
}

/**
 * JSON keys that getPropertyClass pairs with fields; the Java field names differ from some keys,
 * e.g. contenderScore for "contender_score".
 */
private static final String ID = "id";
private static final String PS = "ps";
public static final String CLASS_NAME = "Challenge";

private static final long serialVersionUID = -7410219007117261857L;
private static final String STAKE = "stake";
private static final String CONTENDER_SCORE = "contender_score";
private static final String CONTESTANT_SCORE = "contestant_score";
private static final String IS_CLOSED = "is_closed";

private static final String CLOSED = "closed";
private static final String CREATED = "created";
private static final String CONTEXT = "context";
private static final String IS_PRIVATE = "is_private";
private static final String CHANCE = "chance";
public static final int DEFAULT_CHANCE = 3;

private static final String CHALLENGEMODE = "challengemode";
private static final String CONTENDER = "contender";
private static final String CONTESTANT = "contestant";

private static final String IS_CONTENDER_WON = "is_contender_won";

private static final String IS_REJECTED = "is_rejected";
private static final String IS_ACCEPTED = "is_accepted";

public static final int LOST = 0;
public static final int WIN = 1;
public static final int DRAW = 2;

public ChallengeMode challengemode;
public String id;
public String ps;
public Player contender;
public Player contestant;

public int stake;

public int contenderScore;
public int contestantScore;

public boolean isClosed;
public boolean isRejected;
public boolean isAccepted;
/**
 * Held as an int and mapped with IntProperty rather than BooleanProperty, so it can carry more
 * than two states. The class's LOST, WIN and DRAW constants are 0, 1 and 2.
 */
public int isContenderWon;
/**
 * Both dates are set through DateProperty accessors and stay null until set.
 */
public Date created;
public Date closed;
public String context;
public boolean isPrivate;
public int chance;

/**
 * Accept, begin, escape and reject all send only "challenge_id" and share postChallengeUpdate with
 * the same parser type as loadChallenge. That is why each one can hand back a single Challenge.
 */
public static final void acceptChallenge(final String challenge_id, ChallengeCallback cb) {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("challenge_id", challenge_id);
    // Each of these actions passes its own parser type, here TYPE_CHALLENGES_ACCEPT. The callback
    // receives the parsed object cast to Challenge.
    postChallengeUpdate(data, "challenges/accept", ParserFactory.TYPE_CHALLENGES_ACCEPT, cb);
}

public static final void beginChallenge(final String challenge_id, ChallengeCallback cb) {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("challenge_id", challenge_id);
    postChallengeUpdate(data, "challenges/begin", ParserFactory.TYPE_CHALLENGES_BEGIN, cb);
}

/**
 * 创建挑战
 * 
 * @param ps 备注
 * @param contestant_id 挑战者
 * @param contender_score 挑战者分数
 */
public static final void createChallenge(final String challengemode_id, final int stake_factor, final String ps,
        final String contestant_id, final String context, final int contender_score, ChallengeCallback cb) {
    // The request data map holds only strings, so the int arguments become decimal text; for
    // example, stake_factor 2 is sent as "2". contestant_id travels under the key "player_id". ps
    // and context are put into the map even when they are null.
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("challengemode_id", challengemode_id);
    data.put("stake_factor", String.valueOf(stake_factor));
    data.put("ps", ps);
    data.put("player_id", contestant_id);
    data.put("context", context);
    data.put("contender_score", String.valueOf(contender_score));
    postChallengeUpdate(data, "challenges/create", ParserFactory.TYPE_CHALLENGES_CREATE, cb);
}

public static final void escapeChallenge(final String challenge_id, ChallengeCallback cb) {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("challenge_id", challenge_id);
    postChallengeUpdate(data, "challenges/escape", ParserFactory.TYPE_CHALLENGES_ESCAPE, cb);
}

/**
 * Every instance field of Challenge gets exactly one accessor, keyed by the constants above.
 * Nested objects, such as the mode and the two players, are typed through NestedProperty so that
 * the parser can build them from their own PropertyClass.
 */
public static final PropertyClass getPropertyClass() {
    PropertyClass pc = new PropertyClass(Challenge.class, CLASS_NAME) {
        @Override
        public Property factory() {
            return new Challenge();
        }
    };
    HashMap<String, AbstractProperty> map = pc.properties;
    // set casts the incoming Property to ChallengeMode, so a value of another type throws
    // ClassCastException here.
    map.put(CHALLENGEMODE,
            new NestedProperty(ChallengeMode.class) {

                @Override
                public Property get(Property object) {
                    return ((Challenge) object).challengemode;
                }

                @Override
                public void set(Property object, Property value) {
                    ((Challenge) object).challengemode = (ChallengeMode) value;
                }
            });
    map.put(ID,
            new StringProperty(ID) {

                @Override
                public String get(Property object) {
                    return ((Challenge) object).id;
                }

                @Override
                public void set(Property object, String value) {
                    ((Challenge) object).id = value;
                }
            });
    map.put(PS,
            new StringProperty(PS) {

                @Override
                public String get(Property object) {
                    return ((Challenge) object).ps;
                }

                @Override
                public void set(Property object, String value) {
                    ((Challenge) object).ps = value;
                }
            });
    // contender and contestant share the Player type but use separate keys and fields, so a
    // swapped key would silently swap the two players.
    map.put(CONTENDER,
            new NestedProperty(Player.class) {

                @Override
                public Property get(Property object) {
                    return ((Challenge) object).contender;
                }

                @Override
                public void set(Property object, Property value) {
                    ((Challenge) object).contender = (Player) value;
                }
            });

    map.put(CONTESTANT,
            new NestedProperty(Player.class) {

                @Override
                public Property get(Property object) {
                    return ((Challenge) object).contestant;
                }

                @Override
                public void set(Property object, Property value) {
                    ((Challenge) object).contestant = (Player) value;
                }
            });
    map.put(STAKE,
            new IntProperty(STAKE) {

                @Override
                public int get(Property object) {
                    return ((Challenge) object).stake;
                }

                @Override
                public void set(Property object, int value) {
                    ((Challenge) object).stake = value;
                }
            });
    map.put(CONTENDER_SCORE,
            new IntProperty(CONTENDER_SCORE) {

                @Override
                public int get(Property object) {
                    return ((Challenge) object).contenderScore;
                }

                @Override
                public void set(Property object, int value) {
                    ((Challenge) object).contenderScore = value;
                }
            });
    map.put(CONTESTANT_SCORE,
            new IntProperty(CONTESTANT_SCORE) {

                @Override
                public int get(Property object) {
                    return ((Challenge) object).contestantScore;
                }

                @Override
                public void set(Property object, int value) {
                    ((Challenge) object).contestantScore = value;
                }
            });
    map.put(IS_CLOSED,
            new BooleanProperty(IS_CLOSED) {

                @Override
                public boolean get(Property object) {
                    return ((Challenge) object).isClosed;
                }

                @Override
                public void set(Property object, boolean value) {
                    ((Challenge) object).isClosed = value;
                }
            });
    map.put(IS_REJECTED,
            new BooleanProperty(IS_REJECTED) {

                @Override
                public boolean get(Property object) {
                    return ((Challenge) object).isRejected;
                }

                @Override
                public void set(Property object, boolean value) {
                    ((Challenge) object).isRejected = value;
                }
            });
    map.put(IS_ACCEPTED,
            new BooleanProperty(IS_ACCEPTED) {

                @Override
                public boolean get(Property object) {
                    return ((Challenge) object).isAccepted;
                }

                @Override
                public void set(Property object, boolean value) {
                    ((Challenge) object).isAccepted = value;
                }
            });
    // The value is stored as a raw int with no range check.
    map.put(IS_CONTENDER_WON,
            new IntProperty(IS_CONTENDER_WON) {

                @Override
                public int get(Property object) {
                    return ((Challenge) object).isContenderWon;
                }

                @Override
                public void set(Property object, int value) {
                    ((Challenge) object).isContenderWon = value;
                }
            });

    map.put(IS_PRIVATE,
            new BooleanProperty(IS_PRIVATE) {

                @Override
                public boolean get(Property object) {
                    return ((Challenge) object).isPrivate;
                }

                @Override
                public void set(Property object, boolean value) {
                    ((Challenge) object).isPrivate = value;
                }
            });

    map.put(CREATED,
            new DateProperty(CREATED) {

                @Override
                public Date get(Property object) {

                    return ((Challenge) object).created;
                }

                @Override
                public void set(Property object, Date dt) {
                    ((Challenge) object).created = dt;
                }
            });
    map.put(CLOSED,
            new DateProperty(CLOSED) {

                @Override
                public Date get(Property object) {

                    return ((Challenge) object).closed;
                }

                @Override
                public void set(Property object, Date dt) {
                    ((Challenge) object).closed = dt;
                }
            });

    map.put(CONTEXT,
            new StringProperty(CONTEXT) {

                @Override
                public String get(Property object) {
                    return ((Challenge) object).context;
                }

                @Override
                public void set(Property object, String value) {
                    ((Challenge) object).context = value;
                }
            });
    // chance starts at 0 on a new instance until this accessor sets it.
    map.put(CHANCE, new IntProperty(CHANCE) {

            @Override
            public int get(Property object) {
                return ((Challenge)object).chance;
            }

            @Override
            public void set(Property object, int value) {
                ((Challenge)object).chance = value;
            }});
    return pc;
}

/**
 * Sends a GET with no data. It uses DataRequest, so onSuccess receives the raw body string instead
 * of a parsed Property.
 */
public static final void listAvailableFactors(final ListFactorsCB cb) {
    new DataRequest() {

        @Override
        public HashMap<String, String> getData() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getPath() {
            return "challengefactors/available";
        }

        @Override
        public void onFail(String errmsg) {
            if(cb != null)
                cb.onFail(errmsg);
        }

        @Override
        public void onSuccess(String jsonstr) {
            ChallengeFactor cf = null;
            // A null or empty body skips parsing, and the callback still gets onSuccess(null), not
            // onFail.
            if(jsonstr!=null && jsonstr.length()>0) {
                try {
                    // All fields are read from the "result" object. If any key is missing or has
                    // the wrong type, the JSONException is dropped. The callback then gets null if
                    // the failure comes before cf is created, or a partly filled ChallengeFactor
                    // if it comes after.
                    JSONObject json = new JSONObject(jsonstr);
                    json = json.getJSONObject("result");
                    String t = json.getString("stake_factors");
                    cf = new ChallengeFactor();
                    // "1_2_5" splits to ["1","2","5"], while "" gives null rather than an array
                    // holding one empty string.
                    cf.factors = t.length()>0? t.split("_"):null;
                    cf.base = json.getInt("stake_base");
                    cf.min_factor = json.getInt("min_factor");
                    cf.max_factor = json.getInt("max_factor");
                    // The names are read from the key "zone_name", in the singular, while the
                    // levels come from "zone_levels".
                    t =json.getString("zone_name");
                    cf.zone_names = t.length()>0?t.split("_"):null;
                    t =json.getString("zone_levels");
                    cf.zone_levels= t.length()>0?t.split("_"):null;
                }catch (JSONException e) {}
            }
            if(cb != null)
                cb.onSuccess(cf);
        }
    }.makeRequest();
}

/**
 * Shared by the list calls. The caller's map is returned from getData, and the TYPE_CHALLENGES
 * parser result is cast to Challenges for the callback.
 */
private static void listChallenges(final String path, final HashMap<String, String> Map, final ListCallback cb) {
    new JsonRequest() {
        @Override
        public HashMap<String, String> getData() {
            return Map;
        }

        @Override
        public int getParserType() {
            return ParserFactory.TYPE_CHALLENGES;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void onFail(String errmsg) {
            if (cb != null)
                cb.onFail(errmsg);
        }

        @Override
        public void onSuccess(Object obj) {
            if (cb != null)
                cb.onSuccess((Challenges) obj);
        }
    }.makeRequest();
}

/**
 * Pages forward with next_cursor or backward with prev_cursor, never both. Passing both throws
 * IllegalArgumentException before any request is made. Passing neither sends only game_id, and
 * passing one adds just that key; for example, next_cursor "20" gives {game_id, next_cursor="20"}.
 */
public static final void listGameChallenges(final String gameid, final String next_cursor, final String prev_cursor, final ListCallback cb) {
    if(next_cursor!=null && prev_cursor!=null)
        throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
    HashMap<String, String> Map = new HashMap<String, String>();
    Map.put("game_id", gameid);
    if(next_cursor!=null)
        Map.put("next_cursor", next_cursor);
    if(prev_cursor!=null)
        Map.put("prev_cursor", prev_cursor);
    listChallenges("challenges/game_pendings", Map, cb);
}

/**
 * Builds a new data map each time getData is called, holding only challenge_id. The result is
 * parsed with TYPE_CHALLENGES_SHOW and cast to Challenge.
 */
public static final void loadChallenge(final String challengeID, final ChallengeCallback cb) {
    new JsonRequest() {

        @Override
        public HashMap<String, String> getData() {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("challenge_id", challengeID);
            return data;
        }

        @Override
        public int getParserType() {
            return ParserFactory.TYPE_CHALLENGES_SHOW;
        }

        @Override
        public String getPath() {
            return "challenges/show";
        }

        @Override
        public void onFail(String errmsg) {
            if (cb != null)
                cb.onFail(errmsg);
        }

        @Override
        public void onSuccess(Object obj) {
            if (cb != null)
                cb.onSuccess((Challenge) obj);
        }
    }.makeRequest();
}

/**
 * Common path for every action that changes a challenge. The caller chooses the path and the
 * parser type, and the result is always cast to Challenge, so a parser that yields another type
 * throws ClassCastException in onSuccess. The data map is passed through as given.
 */
private static final void postChallengeUpdate(final HashMap<String, String> data, final String path, final int parse_type, final ChallengeCallback cb) {
    new UpdateRequest() {

        @Override
        public HashMap<String, String> getData() {
            return data;
        }

        @Override
        public int getParserType() {
            return parse_type;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void onFail(String errmsg) {
            if (cb != null)
                cb.onFail(errmsg);
        }

        @Override
        public void onSuccess(Object obj) {
            if (cb != null)
                cb.onSuccess((Challenge) obj);
        }
    }.makeRequest();
}

/**
 * Same shape as accept, begin and escape, differing only in path and parser type.
 */
public static final void rejectChallenge(final String challenge_id, final ChallengeCallback cb) {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("challenge_id", challenge_id);
    postChallengeUpdate(data, "challenges/reject", ParserFactory.TYPE_CHALLENGES_REJECT, cb);
}

}

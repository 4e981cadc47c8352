/*
 * Keeps a static registry that maps each Property subclass to its PropertyClass descriptor, both
 * by Java class and by class name. The registry is filled once in the static initializer and read
 * through the two getKlass lookups. Shallow copies use the descriptor of the source's class to
 * walk its property map and copy each primitive, array or nested property into this object.
 * shallowCopy accepts only a source of exactly the same class, while shallowCopyAncestorType also
 * accepts a source whose class is one of this object's superclasses.
 */
package com.talvetro.gc.property;

import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Coins;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.GameRank;
import com.talvetro.gamecenter.resource.GameStatus;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Options;
import com.talvetro.gamecenter.resource.PAInAllGames;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.resource.Related;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一个Property类描述游戏中心返回的一种数据类型。每个子类的PropertyClass都在这里注册，
 * 以便按Java类或类名查找其属性映射。
 */
public abstract class Property implements Serializable {
    public static final int DEFAULT_UNSET_FIELD = -1;//当数据没有被设置时候的默认值
    private static final long serialVersionUID = 2707559104317898946L;
    /**
     * Keyed by each descriptor's objectClass. Registering the same class twice keeps the later
     * descriptor, because put replaces the earlier entry.
     */
    private static HashMap<Class<? extends Property>, PropertyClass> sSubclassMap = new HashMap<Class<? extends Property>, PropertyClass>();
    /**
     * Only descriptors with a non-null className are stored here, so getKlass(String) returns null
     * for the others.
     */
    private static HashMap<String, PropertyClass> sNameMap = new HashMap<String, PropertyClass>();

    static {
        // Runs once, when Property is first initialized. Only the descriptors registered in this
        // block can be returned by getKlass, so a new resource type has to be added here.
        registerSubclass(Property.getPropertyClass());
        registerSubclass(ServerError.getPropertyClass());

        registerSubclass(Account.getResourceClass());

        registerSubclass(Player.getPropertyClass());
        registerSubclass(Player.FriendsOrFollowers.getPropertyClass());
        registerSubclass(Options.getResourceClass());
        registerSubclass(Security.getResourceClass());
        registerSubclass(Sina.getResourceClass());
        registerSubclass(PlayerOptions.getResourceClass());

        registerSubclass(Related.getPropertyClass());
        registerSubclass(Friendship.getPropertyClass());

        registerSubclass(Game.getPropertyClass());
        registerSubclass(Game.CursorGames.getResourceClass());
        registerSubclass(PlayRecord.getPropertyClass());
        registerSubclass(PlayRecord.PlayRecords.getPropertyClass());
        registerSubclass(Leaderboard.getPropertyClass());
        registerSubclass(HighScore.getPropertyClass());
        registerSubclass(GameRank.getPropertyClass());
        registerSubclass(GameStatus.getResourceClass());
        registerSubclass(Challenge.getPropertyClass());
        registerSubclass(Challenge.Challenges.getPropertyClass());
        registerSubclass(ChallengeMode.getPropertyClass());

        registerSubclass(Achievement.getPropertyClass());
        registerSubclass(PlayerAchievement.getPropertyClass());
        registerSubclass(PAInAllGames.getPropertyClass());
        registerSubclass(PAInAllGames.PAInOneGame.getPropertyClass());

        registerSubclass(PopupMessage.getResourceClass());
        registerSubclass(Activities.getResourceClass());
        registerSubclass(Activities.SourceGame.getResourceClass());

        registerSubclass(Coins.getResourceClass());
        registerSubclass(Item.getResourceClass());
        registerSubclass(Item.ItemList.getResourceClass());
        registerSubclass(Product.getResourceClass());
        registerSubclass(Product.ProductList.getResourceClass());
        registerSubclass(Payment.getResourceClass());

        registerSubclass(SocialConnection.getResourceClass());
        registerSubclass(UpdateInfo.getResourceClass());

        registerSubclass(Session.getResourceClass());
    }

    public static PropertyClass getKlass(Class<?> type) {
        // The lookup is by exact class. An unregistered class, including a subclass of a
        // registered one, yields null.
        return sSubclassMap.get(type);
    }

    public static PropertyClass getKlass(String name) {
        return sNameMap.get(name);
    }

    /**
     * 获取Property类自身的PropertyClass
     *
     * @return Property类的PropertyClass对象
     */
    public static PropertyClass getPropertyClass() {
        // Property is abstract and cannot be instantiated, so this descriptor's factory returns
        // null instead of building an object.
        return new PropertyClass(Property.class, null) {
            @Override
            public Property factory() {
                return null;
            }
        };
    }

    private static void registerSubclass(PropertyClass pc) {
        sSubclassMap.put(pc.objectClass, pc);

        if (pc.className != null) {
            sNameMap.put(pc.className, pc);
        }
    }

    private final void unguardedShallowCopy(Property source) {
        // Uses the descriptor of the source's class, not of this object's class; the callers check
        // first that this object is of that class or a subclass of it. If the source's class is
        // not registered, getKlass returns null and reading properties throws a
        // NullPointerException.
        Iterator<Map.Entry<String, AbstractProperty>> iter = getKlass(source.getClass()).properties.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, AbstractProperty> pairs = iter.next();
            AbstractProperty property = pairs.getValue();

            // Each property is copied by its own kind. For array and nested properties, the value
            // from get(source) is handed straight to set. Property kinds other than these three
            // are skipped.
            if (property instanceof PrimitiveProperty) {
                ((PrimitiveProperty) property).copy(this, source);
            } else if (property instanceof ArrayProperty) {
                ((ArrayProperty) property).set(this, ((ArrayProperty) property).get(source));
            } else if (property instanceof NestedProperty) {
                ((NestedProperty) property).set(this, ((NestedProperty) property).get(source));
            }
        }
    }

    /**
     * 将同一类型的Property的属性浅拷贝到当前对象
     */
    public final void shallowCopy(Property source) {
        // Compares exact runtime classes, so a source that is a subclass or a superclass of this
        // object is rejected here.
        if (source.getClass() != this.getClass()) {
            throw new UnsupportedOperationException("You can only shallowCopy the same type of resource");
        }

        unguardedShallowCopy(source);
    }

    /**
     * 从祖先类型的Property拷贝其属性到当前对象
     */
    public final void shallowCopyAncestorType(Property source) {
        Class<?> thisClass = this.getClass();
        Class<?> sourceClass = source.getClass();

        if (sourceClass != Property.class) {
            // Climbs this object's class chain until it reaches the source's class or Property.
            // For example, with this of class C extends B and a source of class B, the walk goes
            // C→B, matches, and the copy proceeds. An unrelated source class runs the walk out to
            // Property.
            while (thisClass != sourceClass && thisClass != Property.class) {
                thisClass = thisClass.getSuperclass();
            }

            if (thisClass == Property.class) {
                throw new UnsupportedOperationException(sourceClass.getName() + " is not a superclass of " + this.getClass().getName());
            }
        }

        unguardedShallowCopy(source);
    }
}

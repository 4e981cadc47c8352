/*
 * Pairs one Achievement with the player's progress on it; getPropertyClass maps "percent" to a
 * float field and "achievement" to a nested Achievement. AchievementsView counts an entry as
 * reached when percent is at least 1, and shows it as a rounded percentage.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

/**
 * The player's progress on one achievement, as parser types 13, 14 and 112 return it: the
 * achievement and the share of it reached (1.0 = reached).
 */
public class PlayerAchievement extends Property {
	public static final String CLASS_NAME = "PlayerAchievement";
	private static final long serialVersionUID = -4917358811645092766L;
	private static final String PERCENT = "percent";
	private static final String ACHIEVEMENT = "achievement";

	/**
	 * Kept as a fraction, not a percentage: 0.456 is shown as 46%, since the view multiplies by
	 * 100 and rounds.
	 */
	public float percent;

	public Achievement achievement;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(PlayerAchievement.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PlayerAchievement();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(PERCENT, new FloatProperty(PERCENT) {

			@Override
			public float get(Property res) {
				return ((PlayerAchievement) res).percent;
			}

			@Override
			public void set(Property res, float value) {
				((PlayerAchievement) res).percent = value;
			}
		});
		// Stays null unless the response sets it; AchievementsView checks for null before reading
		// the title or description.
		properties.put(ACHIEVEMENT, new NestedProperty(Achievement.class) {

			@Override
			public Property get(Property res) {
				return ((PlayerAchievement) res).achievement;
			}

			@Override
			public void set(Property res, Property value) {
				((PlayerAchievement) res).achievement = (Achievement) value;
			}
		});
		return pc;
	}
}

/*
 * Declares int constants that number weapon types, WQ001001_ID through WQ001041_ID plus
 * WQ00103_ID, as 42 consecutive values from 0 to 41 with no gaps or duplicates. As interface
 * fields they are implicitly public, static and final, so any class can read them, or implement
 * the interface to use them unqualified.
 */
package com.valmetor.game.uc;

public interface weapon {
		// 兵器类型ID 
		public static final int WQ001001_ID = 0;
		public static final int WQ001002_ID = 1;
		public static final int WQ001003_ID = 2;
		public static final int WQ001004_ID = 3;
		public static final int WQ001005_ID = 4;
		public static final int WQ001006_ID = 5;
		public static final int WQ001007_ID = 6;
		public static final int WQ001008_ID = 7;
		public static final int WQ001009_ID = 8;
		public static final int WQ001010_ID = 9;
		public static final int WQ001011_ID = 10;
		public static final int WQ001012_ID = 11;
		public static final int WQ001013_ID = 12;
		public static final int WQ001014_ID = 13;
		public static final int WQ001015_ID = 14;
		public static final int WQ001016_ID = 15;
		public static final int WQ001017_ID = 16;
		public static final int WQ001018_ID = 17;
		public static final int WQ001019_ID = 18;
		public static final int WQ001020_ID = 19;
		public static final int WQ001021_ID = 20;
		public static final int WQ001022_ID = 21;
		public static final int WQ001023_ID = 22;
		public static final int WQ001024_ID = 23;
		public static final int WQ001025_ID = 24;
		public static final int WQ001026_ID = 25;
		public static final int WQ001027_ID = 26;
		public static final int WQ001028_ID = 27;
		public static final int WQ001029_ID = 28;
		/**
		 * WQ00103_ID takes 29, between WQ001029_ID and WQ001030_ID, which keeps the run of values
		 * unbroken.
		 */
		public static final int WQ00103_ID = 29;
		public static final int WQ001030_ID = 30;
		public static final int WQ001031_ID = 31;
		public static final int WQ001032_ID = 32;
		public static final int WQ001033_ID = 33;
		public static final int WQ001034_ID = 34;
		public static final int WQ001035_ID = 35;
		public static final int WQ001036_ID = 36;
		public static final int WQ001037_ID = 37;
		public static final int WQ001038_ID = 38;
		public static final int WQ001039_ID = 39;
		
		/**
		 * The numbering continues unbroken after the gap: WQ001040_ID is 40 and WQ001041_ID is 41,
		 * the highest value.
		 */
		public static final int WQ001040_ID = 40;
		public static final int WQ001041_ID = 41;
}

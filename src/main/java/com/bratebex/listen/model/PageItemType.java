/*
 * Enumerates the kinds of row a PageItem can be, each tied to a fixed integer code. getValue gives
 * the code and fromInt maps a code back to its constant, so the two round-trip for every constant.
 */
package com.bratebex.listen.model;

public enum PageItemType
	{
	/**
	 * Codes run from 0 to 42 in declaration order, so each code currently equals the constant's
	 * ordinal. A new constant needs both its code and a matching fromInt case.
	 */
	IMAGE(0),
	DESCRIPTION(1),
	SEASONS_TAB(2),
	SPONSOR_BANNER(3),
	AUDIBLE(4),
	DIVIDER(5),
	VIEW_ALL_BUTTON(6),
	LARGE_DIVIDER(7),
	VERY_LARGE_DIVIDER(8),
	LOADING_RELATED(9),
	SIGN_IN_BUTTON(10),
	PROMO_TOP(11),
	LISTEN_LIVE(12),
	STATION(13),
	TITLE(14),
	PROMO_GENERIC(15), 
	PROMO_AUDIO(16),
	MESSAGE_STATION(17),
	PLAYLIST(18),
	AD(19), 
	AD_NO_BLOCKS(20),
	SHOW_HIGHLIGHTED(21),
	SHOW_HIGHLIGHTED_LIST(22),
	SHOW_HIGHLIGHTED_DIVIDER(23),
	PLAY_BUTTON(24),
	ON_DEMAND(25), 
	SHOW(26),
	PROMO_TOP_LIST(27), 
	SHOWS(28), 
	TITLE_NO_PADDING(29),
	PODCAST(30),
	PODCAST_HIGHLIGHTED(31),
	PODCAST_HIGHLIGHTED_LIST(32),
	LOAD_MORE_BUTTON(33),
	CONTINUE_LISTENING(34),
	SUBSCRIPTION_FILTER(35),
	SORT(36), 
	TRACK(37),
	TITLE_LARGE(38), 
	VIDEO_EVENT(39),
	VIDEO_EVENT_LIST(40),
	VIDEO_HIGHLIGHT(41),
	PROMO_PREMIUM(42);
	
	
	
	/**
	 * Fixed code for the constant, set once by the constructor.
	 */
	private final int value;
	private PageItemType(int value) 
		{
		this.value = value;
		}
	
	public int getValue() 
		{ 
		return value; 
		}
		
	/**
	 * Returns null for any value outside 0–42.
	 */
	public static PageItemType fromInt (int mode)
		{
		// Uses an explicit switch rather than values()[mode], so the mapping follows the codes,
		// not declaration order, and an unknown code yields null instead of
		// ArrayIndexOutOfBoundsException. For example, fromInt(8) gives VERY_LARGE_DIVIDER.
		switch (mode)
			{
			case 0: 
				return IMAGE;
			case 1:
				return DESCRIPTION;
			case 2:
				return SEASONS_TAB;
			case 3:
				return SPONSOR_BANNER;
			case 4:
				return AUDIBLE;
			case 5:
				return DIVIDER;
			case 6:
				return VIEW_ALL_BUTTON;
			case 7:
				return LARGE_DIVIDER;
			case 8:
				return VERY_LARGE_DIVIDER;
			case 9:
				return LOADING_RELATED;
			case 10:
				return SIGN_IN_BUTTON;			
			case 11:
				return PROMO_TOP;
			case 12:
				return LISTEN_LIVE;
			case 13:
				return STATION;			
			case 14:
				return TITLE;
			case 15: 
				return PROMO_GENERIC;
			case 16:
				return PROMO_AUDIO;
			case 17: 
				return MESSAGE_STATION;
			case 18: 
				return PLAYLIST;
			case 19:
				return AD;
			case 20: 
				return AD_NO_BLOCKS;
			case 21: 
				return SHOW_HIGHLIGHTED;
			case 22: 
				return SHOW_HIGHLIGHTED_LIST;
			case 23: 
				return SHOW_HIGHLIGHTED_DIVIDER;
			case 24: 
				return PLAY_BUTTON;
			case 25: 
				return ON_DEMAND;
			case 26: 
				return SHOW;
			case 27: 
				return PROMO_TOP_LIST;
			case 28: 
				return SHOWS;
			case 29: 
				return TITLE_NO_PADDING;
			case 30: 
				return PODCAST;
			case 31: 
				return PODCAST_HIGHLIGHTED;
			case 32: 
				return PODCAST_HIGHLIGHTED_LIST;
			case 33: 
				return LOAD_MORE_BUTTON;
			case 34: 
				return CONTINUE_LISTENING;
			case 35: 
				return SUBSCRIPTION_FILTER;
			case 36: 
				return SORT;
			case 37: 
				return TRACK;
			case 38: 
				return TITLE_LARGE;
			case 39: 
				return VIDEO_EVENT;
			case 40:
				return VIDEO_EVENT_LIST;
			case 41:
				return VIDEO_HIGHLIGHT;
			case 42:
				return PROMO_PREMIUM;

			default: 
				return null;
			}
		}
	
	}

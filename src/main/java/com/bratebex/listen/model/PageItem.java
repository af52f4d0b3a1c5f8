/*
 * Models one row of the app's list pages. Each item carries a PageItemType and fills only the
 * payload field its constructor takes, leaving the rest null or zero. Page managers build lists of
 * these, and equals and hashCode let rows be compared by content.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.model.search.SearchType;
import com.bratebex.listen.model.video.VideoEventItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PageItem
	{
	/**
	 * Column values; every constructor except the show-with-column one leaves column at
	 * COLUMN_FULL_WIDTH.
	 */
	public static final int COLUMN_LEFT = 0;
	public static final int COLUMN_RIGHT = 1;
	public static final int COLUMN_FULL_WIDTH = 2;	

	public PageItemType type;	
	public String title;	
	public ShowItem show;
	public AudibleItem audible;
	public AudibleOnDemandItem onDemand;
	
	public ArrayList<Integer> seasonNumbers;
	public String buttonTitle;
	public StationListItem station;
	public BlockItem block;
	public int column = COLUMN_FULL_WIDTH;
	/**
	 * Nested rows, set only by the boolean-tagged constructor; null for ordinary rows.
	 */
	public ArrayList<PageItem> highlightedItems = null;
	public int noOfSubsciptions = 0;
	public int color = 0;
	public SearchType searchType = null;
	public VideoEventItem videoEventItem = null;
	public List<VideoEventItem> videoEventItems = null;
	
	public TracklistItem track;
	
//=================================================================================== CONSTRUCTOR
	public PageItem(PageItemType type)
		{
		this.type = type;
		}
	
	public PageItem(PageItemType type, String title)
		{
		this.type = type;
		this.title = title;
		}
	
	public PageItem(PageItemType type, ShowItem show)
		{
		this.type = type;		
		this.show = show;
		}
	
	public PageItem(PageItemType type, ShowItem show, int column)
		{
		this.type = type;		
		this.show = show;
		this.column = column;
		}	
	
	/**
	 * The boolean is ignored. It only gives this constructor a signature distinct from the
	 * ArrayList<Integer> one, since both lists erase to the same ArrayList type.
	 */
	public PageItem(PageItemType type, ArrayList<PageItem> items, boolean dummy)
		{
		this.type = type;		
		this.highlightedItems = items;
		}
	
	public PageItem(PageItemType type, AudibleItem audible)
		{
		this.type = type;		
		this.audible = audible;
		}

	public PageItem(PageItemType type, ArrayList<Integer> seasonNumbers)
		{
		this.type = type;		
		this.seasonNumbers = seasonNumbers;
		}
	
	public PageItem(PageItemType type, String title, String buttonTitle)
		{
		this.type = type;
		this.title = title;
		this.buttonTitle = buttonTitle;
		}
	
	public PageItem(PageItemType type, StationListItem station)
		{
		this.type = type;		
		this.station = station;
		}
	public PageItem(PageItemType type, AudibleOnDemandItem onDemand)
		{
		this.type = type;		
		this.onDemand = onDemand;
		}
	
	public PageItem(PageItemType type, BlockItem block)
		{
		this.type = type;		
		this.block = block;
		}

	public PageItem(PageItemType type, TracklistItem track)
		{
		this.type = type;		
		this.track = track;
		}
	
	/**
	 * Sets the type and the count; the parameter name does not restrict which type may be passed.
	 */
	public PageItem(PageItemType specificImage, int noOfSubsciptions)
		{
		this.type = specificImage;
		this.noOfSubsciptions = noOfSubsciptions;
		}

	/**
	 * Stores the label as title, alongside a color value.
	 */
	public PageItem(PageItemType title, String label, int color)
		{
		this.type = title;
		this.title = label;
		this.color = color;
		}

	public PageItem(PageItemType type, String title, SearchType searchType)
		{
		this.type = type;		
		this.title = title;
		this.searchType = searchType;
		}

	/**
	 * Chosen over the list overload by argument type; the item reference is stored as given.
	 */
	public PageItem(PageItemType videoEvent, VideoEventItem videoEventItem)
		{
		this.type = videoEvent;		
		this.videoEventItem = videoEventItem;
		}

	public PageItem(PageItemType videoEventList, List<VideoEventItem> videoEventsActive)
		{
		this.type = videoEventList;		
		this.videoEventItems = videoEventsActive;
		}
	
//========================================================================================= UTILS		
	@Override
	public boolean equals(Object o) 
		{
		// Compares column, type, the payload fields and noOfSubsciptions; color, searchType and
		// the video fields are not compared, so items that differ only in those are equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PageItem pageItem = (PageItem) o;		
		return column == pageItem.column && type == pageItem.type && Objects.equals(title, pageItem.title) && 
				Objects.equals(show, pageItem.show) && 
				Objects.equals(audible, pageItem.audible) && 
				Objects.equals(seasonNumbers, pageItem.seasonNumbers) && 
				Objects.equals(buttonTitle, pageItem.buttonTitle) && 
				Objects.equals(station, pageItem.station) && 
				Objects.equals(block, pageItem.block) && 
				Objects.equals(highlightedItems, pageItem.highlightedItems) &&
				Objects.equals(onDemand, pageItem.onDemand) &&
				Objects.equals(track, pageItem.track) &&
				noOfSubsciptions == pageItem.noOfSubsciptions
				;		
	}
	
	@Override
	public int hashCode() 
		{
		// Hashes a subset of the fields that equals compares, so equal items always get equal
		// hashes.
		return Objects.hash(type, title, show, audible, seasonNumbers, buttonTitle, station, block, column, highlightedItems, onDemand);
		}
	
	@Override
	public String toString() 
		{
		// Prints only the type name; type must be non-null or this throws NullPointerException.
		return "PageItemType{type=" + type.name() + '}';
		}
	}

/*
 * Supplies the random content that the Associates banner and interstitial show: product names,
 * title catch phrases, search suffixes and color schemes. Each getter picks a uniformly random
 * entry from its static array with one shared Random, so successive calls are independent and may
 * repeat. ColorScheme pairs background, text and item colors with an optional background drawable;
 * NewColorScheme pairs a background drawable and a button drawable, each with its own text color.
 */
package com.minevex.libads;

import android.graphics.Color;

import java.util.Random;

public class AmazonAssociatesHelper
{
    /**
     * Shared by every getter and every ad instance; each call advances it.
     */
    static Random rand = new Random();
    /**
     * Each entry fills the search field and then starts the query in getSearchTerm, so entries
     * should read as search terms.
     */
    static String products[] = {"TV" , "Camera" , "Toys" , "Home Theater" , "Laptop" ,
			    				"Computers" , "Tablets" , "Cosmetics" , "Perfumes" , "Video Games" , "Cables" , "Diapers" , "Baby Stuff" , "Electronics" , "Make Up" , "Shoes" , 
			    				"Jewelry" , "Fragrances" , "Projectors" , "Purses" , "Ladies Handbags" , "Latest Fashion" , "Cell Phones" , "Mobile Phones" , "Mobile Phone Accessories" , 
			    				"Cell Phone Accessories" , "Fashion Accessories" , "Car Accessories" , "Toddler Toys" , "Board Games" , "Educational Toys" , "Flat Televisions" , "3D Televisions" ,
			    				"Blueray Players"};

    /**
     * Leading and trailing spaces are part of the text shown in the title view.
     */
    static String catchPhrases[] = {"Deep Discounts on ", " HOT Amazon Deals On ", " BEST Amazon Deals On ", " Sizzling Deals On ", "Awesome Deals On ", "Heavy Sales On "};

    /**
     * Each entry begins and ends with a space because getSearchTerm appends it directly after the
     * product, e.g. "Laptop" + " top deals " gives "Laptop top deals ".
     */
    static String searchPhrases[] = {" deals ", " good deals ", " top deals ", " best deals ", " top 10 deals ", " clearance ", " sale ", " discounts ", " heavy discounts "};

    /**
     * Every scheme below passes a drawable id, which is nonzero, so the banner always draws the
     * drawable; the interstitial applies only bgColor.
     */
    static ColorScheme YELLOW_BLACK_RED = new ColorScheme(Color.YELLOW, Color.BLACK, Color.RED, R.drawable.mybisquebutton);
    static ColorScheme BLACK_WHITE_YELLOW = new ColorScheme(Color.BLACK, Color.WHITE, Color.YELLOW, R.drawable.myblackbutton);
    static ColorScheme WHITE_BLACK_RED = new ColorScheme(Color.WHITE, Color.BLACK, Color.RED, R.drawable.mydefaultbutton);
    static ColorScheme BLUE_BLACK_RED = new ColorScheme(Color.BLUE, Color.BLACK, Color.BLACK, R.drawable.mybluebutton);
    static ColorScheme GREEN_BLACK_RED = new ColorScheme(Color.GREEN, Color.BLACK, Color.BLACK, R.drawable.mygreenbutton);
    static ColorScheme ORANGE_BLACK_RED = new ColorScheme(Color.RED, Color.BLACK, Color.BLACK, R.drawable.myorangebutton);
    static ColorScheme ORCHID_BLACK_RED = new ColorScheme(Color.RED, Color.BLACK, Color.BLACK, R.drawable.myorchidbutton);

    /**
     * getColorScheme picks only from this array, so a new scheme must also be added here.
     */
    static ColorScheme colorschemes[] = {YELLOW_BLACK_RED, BLACK_WHITE_YELLOW, WHITE_BLACK_RED, BLUE_BLACK_RED, GREEN_BLACK_RED, ORANGE_BLACK_RED, ORCHID_BLACK_RED};

    /**
     * Example: nextInt(6) returns 0 to 5, one index for each of the six catch phrases.
     */
    static String getCatchPhrase()
    {
        return catchPhrases[rand.nextInt(catchPhrases.length)];
    }
    static String getProduct()
    {
        return products[rand.nextInt(products.length)];
    }
    static ColorScheme getColorScheme()
    {
        return colorschemes[rand.nextInt(colorschemes.length)];
    }
	static String getSearchPhrase()
	{
	    return searchPhrases[rand.nextInt(searchPhrases.length)];
	}
	static class ColorScheme
	{
		/**
		 * bgRes of 0 means there is no drawable; the three-argument constructor sets it that way.
		 */
		int bgColor, txtColor, itemColor, bgRes;
		ColorScheme(int bg, int txt, int item)
		{
			this(bg, txt, item, 0);
		}
		ColorScheme(int bg, int txt, int item, int bgr)
		{
			bgColor = bg;
			txtColor = txt;
			itemColor = item;
            bgRes = bgr;
		}
		
		public int getBgColor()
		{
			return bgColor;
		}
		public int getTxtColor()
		{
			return txtColor;
		}
		public int getItemColor()
		{
			return itemColor;
		}
        public int getBgRes()
        {
            return bgRes;
        }
	}

    /**
     * Each scheme gives a background drawable and its text color, then a button drawable and the
     * button text color.
     */
    static NewColorScheme YELLOW_BLACK_GREEN_BLACK = new NewColorScheme(R.drawable.myyellowbutton, Color.BLACK, R.drawable.mygreenbutton, Color.BLACK);
    static NewColorScheme WHITE_BLACK_GREEN_BLACK = new NewColorScheme(R.drawable.mydefaultbutton, Color.BLACK, R.drawable.mygreenbutton, Color.BLACK);
    static NewColorScheme BLUE_BLACK_GREEN_BLACK = new NewColorScheme(R.drawable.mybluebutton, Color.BLACK, R.drawable.mygreenbutton, Color.BLACK);
    static NewColorScheme BISQUE_BLACK_GREEN_BLACK = new NewColorScheme(R.drawable.mybisquebutton, Color.BLACK, R.drawable.mygreenbutton, Color.BLACK);
    static NewColorScheme BISQUE_BLACK_ORANGE_BLACK = new NewColorScheme(R.drawable.mybisquebutton, Color.BLACK, R.drawable.myorangebutton, Color.BLACK);
    static NewColorScheme ROSE_BLACK_ORANGE_BLACK = new NewColorScheme(R.drawable.myrosebutton, Color.BLACK, R.drawable.myorangebutton, Color.BLACK);

    static NewColorScheme newColorSchemes[] = {YELLOW_BLACK_GREEN_BLACK, WHITE_BLACK_GREEN_BLACK, BLUE_BLACK_GREEN_BLACK, BISQUE_BLACK_GREEN_BLACK, BISQUE_BLACK_ORANGE_BLACK,
                                                ROSE_BLACK_ORANGE_BLACK};
    /**
     * Picks uniformly from the six entries in newColorSchemes.
     */
    static NewColorScheme getNewColorScheme()
    {
        return newColorSchemes[rand.nextInt(newColorSchemes.length)];
    }

    static class NewColorScheme
    {
        int bgRes, txtColor, buttonRes, buttonTxtColor;
        NewColorScheme(int bgres, int txtc, int bres, int bc)
        {
            bgRes = bgres;
            txtColor = txtc;
            buttonRes = bres;
            buttonTxtColor = bc;
        }
        public int getBgRes() { return bgRes; }
        public int getTxtColor() { return txtColor; }
        public int getButtonRes() { return buttonRes; }
        public int getButtonTxtColor() { return buttonTxtColor; }
    }
	
}

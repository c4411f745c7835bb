/*
 * Holds a color as four public short channels, with shared preset colors that use values from 0 to
 * 255, and helpers to copy, compare, randomize and print a color. Copies made by the copy
 * constructor or set take each channel by value.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

public class ColorRGBA
{
	public static final ColorRGBA White = new ColorRGBA(255, 255, 255, 255);
	public static final ColorRGBA Red = new ColorRGBA(255, 0, 0, 255);
	public static final ColorRGBA Blue = new ColorRGBA(0, 0, 255, 255);
	public static final ColorRGBA Yellow = 	new ColorRGBA(255, 255, 0, 255);
	public static final ColorRGBA Gray = 	new ColorRGBA(211, 211, 211, 255);
	public static final ColorRGBA Maroon = 	new ColorRGBA(128, 0, 0, 255);
	public static final ColorRGBA Green = 	new ColorRGBA(0, 255, 0, 255);
	public static final ColorRGBA Black = 	new ColorRGBA(0, 0, 0, 255);

	public static final ColorRGBA FULL_TRANSPARENT = new ColorRGBA(0, 0, 0, 0);


	boolean blockDeallocation = false;
	
	public short R, G, B, A;
	
	public ColorRGBA()
	{
		R = 255;
		G = 255;
		B = 255;
		A = 255;
	}
	
	public ColorRGBA(byte r, byte g, byte b, byte a)
	{
		// Each byte is widened with its sign, so a byte of -1 stores -1 rather than 255.
		R = r;
		G = g;
		B = b;	
		A = a;
	}

	public ColorRGBA(int r, int g, int b, int a)
	{
		// The cast keeps the low 16 bits, so values from 0 to 255 are stored unchanged.
		R = (short)r;
		G = (short)g;
		B = (short)b;
		A = (short)a;
	}
	
	public ColorRGBA(ColorRGBA copy)
	{
		R = copy.R;
		G = copy.G;
		B = copy.B;

		A = copy.A;
	}
	
	public void _deallocateClass()
	{
		// Guard against reentry; no resources are held, so nothing is released.
		if (blockDeallocation) return;
		blockDeallocation = true;
		
		blockDeallocation = false;
	}

	public static void _deallocateStatic()
	{
		
	}

	public void set(ColorRGBA color)
	{
		this.R = color.R;
		this.G = color.G;
		this.B = color.B;

		this.A = color.A;
	}
	
	public boolean isEqual(ColorRGBA secondColor)
	{
		// Compares channel by channel, so two distinct objects with equal values match, e.g. new
		// ColorRGBA(White) and White.
		if (this.R != secondColor.R) return false;
		if (this.G != secondColor.G) return false;
		if (this.B != secondColor.B) return false;

		if (this.A != secondColor.A) return false;
		return true;
	}

	/** Generates a new color with random values. */
	public static ColorRGBA getRandomColor()
	{
		ColorRGBA newColor = new ColorRGBA(PlatformService.nextInt(255), PlatformService.nextInt(255), PlatformService.nextInt(255), PlatformService.nextInt(255));
		return newColor;
	}
	
	public String toString()
	{
		return "Color (" + R + "," + G + "," + B + "," + A + ")";
	}

}

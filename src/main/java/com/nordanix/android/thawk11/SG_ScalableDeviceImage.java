/*
 * Keeps one DeviceImage per scale step ("quantum"). Slot 0 always holds the full-size image at
 * SG_QUANTUM_SIZE_MAX, and each later slot holds a size named by an added factor. Loading with
 * scaling builds each smaller slot from the same source bytes through
 * PNGUtil.createScaledDownCopy. Size and load-state queries read slot 0 only, and drawing picks
 * slot 0 or the slot matching a given quantum value.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

public class SG_ScalableDeviceImage
{
	private int[]			m_quantumValues;
	private DeviceImage[]	m_deviceImages;
	
		/**
		 * The quantum of the unscaled image; factors are passed to PNGUtil together with it, so
		 * they appear to be measured against 1000.
		 */
		public static final int SG_QUANTUM_SIZE_MAX = 1000;

	//	default ctor for source image
	public SG_ScalableDeviceImage()
	{
		this( null );
	}
	
	public SG_ScalableDeviceImage( int[] additionalScaleFactors )
	{
	    // Slot 0 is always present, so a null factor array gives a single full-size image.
	    int numQuantum = 1;
	    if( additionalScaleFactors != null )
	    {
	    	numQuantum += additionalScaleFactors.length;
	    }

		m_deviceImages = new DeviceImage[numQuantum];
		m_quantumValues = new int[numQuantum];
		
		for( int quantum = 0 ; quantum < m_deviceImages.length ; ++quantum )
		{
			m_deviceImages[quantum] = new DeviceImage();
			if( quantum == 0 )
			{
				m_quantumValues[quantum] = SG_QUANTUM_SIZE_MAX;
			}
			else
			{
				// Factors keep their input order, so for example {500, 250} gives quantum values
				// {1000, 500, 250}.
				m_quantumValues[quantum] = additionalScaleFactors[ quantum - 1 ];
			}
		}
	}
	
	public void addScaledFactors( int[] additionalScaleFactors )
	{
		int[] quantasToAdd = new int[ additionalScaleFactors.length ];
		
		int addedQuantas = 0;
		for( int i = 0 ; i < additionalScaleFactors.length ; ++i )
		{
			int quantum = additionalScaleFactors[i];
			// Values already registered are skipped: adding {500, 250} to {1000, 500} only appends
			// 250.
			if( getQuantumIndex( quantum ) == -1 )
			{
				quantasToAdd[addedQuantas++] = quantum;
			}
		}

		if( addedQuantas != 0 )
		{
			int[] newQuantaValues = new int[ m_quantumValues.length + addedQuantas ];
			DeviceImage[] newImages = new DeviceImage[ m_quantumValues.length + addedQuantas ];
	
			System.arraycopy( m_quantumValues, 0, newQuantaValues, 0, m_quantumValues.length );
			System.arraycopy( quantasToAdd, 0, newQuantaValues, m_quantumValues.length, addedQuantas );
			
			System.arraycopy( m_deviceImages, 0, newImages, 0, m_deviceImages.length );
			for( int i = 0 ; i < addedQuantas ; ++i )
			{
				// New slots start as fresh DeviceImage objects, so transforms loaded earlier are
				// not scaled into them here.
				newImages[ m_deviceImages.length + i ] = new DeviceImage();
			}			
			
			m_quantumValues = newQuantaValues;
			m_deviceImages = newImages;
		}
	}
	

	public boolean loadTransformRequiresRawBytes( final int transform )
	{
		debugCheckLeaderNonNull();
		return m_deviceImages[0].loadTransformRequiresRawBytes( transform );
	}
	
	public void loadTransform( final byte[] imageData, final int transform )
	{
		// Scaling happens only when more than slot 0 exists.
		loadTransform( imageData, transform, m_deviceImages.length > 1 );
	}
	
	public void loadTransform( final byte[] srcImageData, final int transform, boolean scale )
	{
		debugCheckLeaderNonNull();
		
		if( scale )
		{
			for( int quantum = 0 ; quantum < m_deviceImages.length ; ++quantum )
			{
				DeviceImage deviceImage = m_deviceImages[quantum];
				
				byte[] imageDataThisQuantum = null;
				// A slot that does not need raw bytes for this transform is passed null instead of
				// a scaled copy.
				if( deviceImage.loadTransformRequiresRawBytes(transform) )
				{
					if( quantum == 0 )
					{
						imageDataThisQuantum = srcImageData;
					}
					else
					{
						// Each smaller slot is scaled from the original source bytes, not from a
						// smaller slot.
						imageDataThisQuantum = PNGUtil.createScaledDownCopy( srcImageData, m_quantumValues[quantum], SG_QUANTUM_SIZE_MAX );
					}
				}
		
				deviceImage.loadTransform( imageDataThisQuantum, transform );
			}
		}
		else
		{
			// Without scaling, only slot 0 is loaded and the other slots are left as they are.
			m_deviceImages[0].loadTransform( srcImageData, transform );
		}
		
	}

	public void dumpTransform( final int transform )
	{
		debugCheckLeaderNonNull();
		
		for( int quantum = 0 ; quantum < m_deviceImages.length ; ++quantum )
		{
			m_deviceImages[quantum].dumpTransform( transform );
		}
	}
	
	public boolean isTransformLoaded( final int transform )
	{
		debugCheckLeaderNonNull();
		// Slot 0 stands for the whole set, so a transform loaded only into smaller slots is not
		// reported.
		return m_deviceImages[0].isTransformLoaded( transform );
	}
	
	public boolean isAnyTransformLoaded()
	{
		debugCheckLeaderNonNull();
		return m_deviceImages[0].isAnyTransformLoaded();
	}
	
	public int getWidth()
	{
		debugCheckLeaderNonNull();
		return m_deviceImages[0].getWidth();
	}
	
	public int getHeight()
	{
		debugCheckLeaderNonNull();
		return m_deviceImages[0].getHeight();
	}
	
	//	the default device draw
	public void drawTransform( Graphics g, int x, int y, int transform )
	{
		m_deviceImages[0].drawTransform( g, x, y, transform );
	}

	//	draw using the supplied SG quantum
	public void drawTransform( Graphics g, int x, int y, int transform, int quantumValue )
	{
		// quantumValue must be 1000 or a registered factor; otherwise getQuantumIndex returns -1
		// and the array access throws ArrayIndexOutOfBoundsException.
		m_deviceImages[ getQuantumIndex(quantumValue)].drawTransform( g, x, y, transform );
	}

	//---------------------------------------------------------------------
	// Private interface
	//---------------------------------------------------------------------
	
	private int getQuantumIndex( int quantumValue )
	{
		// The loop bound is the image count, which always equals the number of quantum values
		// because both arrays are replaced together.
		for( int i = 0 ; i < m_deviceImages.length ; ++i )
		{
			if( m_quantumValues[i] == quantumValue )
			{
				return i;
			}
		}
		return -1;
	}
	
	final private void debugCheckLeaderNonNull()
	{
	}
}

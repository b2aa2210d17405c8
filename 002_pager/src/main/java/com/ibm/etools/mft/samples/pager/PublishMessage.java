/*
 * Models one surf report (time, beach, wave height, wind) and renders it in two forms:
 * getPublishMessage builds an XML document with a SurfWatch root and TimeDate, Break, Waves and
 * Wind children, and toString gives two human-readable lines. The no-argument constructor fills
 * every field at random from shared static tables. It takes the beach from PagerPlugin.topics, so
 * the beach can serve directly as a publish topic. Localized labels come from PagerPlugin resource
 * strings, read when the class loads or an instance is created.
 */
package com.ibm.etools.mft.samples.pager;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/***************************************************************************/
// Messages POJO
/****************************************************************************/

public class PublishMessage {

  public static final String copyright = "Licensed Material - Property of IBM 5724-E11, 5724-E26 (c)Copyright IBM Corp. 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  private static Random rand = new java.util.Random();
    
  private String timeDate;
  private String beach;
  private String waves;
  private String wind;
  private String newLine = "\n"; //$NON-NLS-1$
  
  /**
   * Exclusive upper bound for randomWaves: rand.nextInt(5) yields heights 0 to 4, so a generated
   * waves string is always a single digit.
   */
  static final int r_wave_min = 5;

  private static String[] topics = PagerPlugin.topics;

  private String noWaves = PagerPlugin.getResourceString("publishMessage.noWaves"); //$NON-NLS-1$;   
     
  private String wavesMeasurement = PagerPlugin.getResourceString("publishMessage.wavesMeasurement"); //$NON-NLS-1$;   

  
  private static String wavesLabel = PagerPlugin.getResourceString("publishMessage.wavesLabel"); //$NON-NLS-1$;

  
  private static String lightWinds = PagerPlugin.getResourceString("publishMessage.lightWinds"); //$NON-NLS-1$;

  
  private static String sideWinds = PagerPlugin.getResourceString("publishMessage.sideWinds"); //$NON-NLS-1$;

  
  private static String onShoreWinds = PagerPlugin.getResourceString("publishMessage.onShoreWinds"); //$NON-NLS-1$;

  
  
  private String rootTagText = "SurfWatch"; //$NON-NLS-1$
  private String timeDateTagText = "TimeDate"; //$NON-NLS-1$
  private String breakTagText = "Break"; //$NON-NLS-1$
  private String wavesTagText = "Waves"; //$NON-NLS-1$
  private String windTagText = "Wind"; //$NON-NLS-1$

  /**
   * Built from the three static wind labels above, so it must stay declared after them; static
   * fields initialize in order, and declaring it earlier would fill the array with nulls.
   */
  private static String wind_strengths[] = {lightWinds,sideWinds,onShoreWinds};



	public PublishMessage() {
		//Random conditions at a random beach, stamped with the current time
    this(new Date().toString(),randomBeach(),randomWaves(),randomWindStrength());

	}

  public PublishMessage(String timeDate,String beach,String waves,String wind){
    super();
    this.timeDate = timeDate;
    this.beach = beach;
    this.waves = waves;
    this.wind = wind;

  }

  public String getPublishMessage() throws IOException{

		// Create new XMLMemento to build up the new message
		XMLMemento mom = XMLMemento.createWriteRoot(rootTagText);

    IMemento elem;
    elem = mom.createChild(timeDateTagText);
    elem.putTextData(timeDate);

    elem = mom.createChild(breakTagText);
    elem.putTextData(beach);

    elem = mom.createChild(wavesTagText);
    elem.putTextData(waves);

    elem = mom.createChild(windTagText);
    elem.putTextData(wind);

		// The memento writes its XML into this in-memory writer, and the writer's text becomes the
		// message body that SurfPublisher publishes.
		CharArrayWriter wChArray = null;
  	wChArray = new CharArrayWriter();
  	mom.save(wChArray);

  	return wChArray.toString();

  }

	/**
	 * @return String Returns the beach.
	 */
	public String getBeach() {
		return beach;
	}
  public static String randomBeach(){
    // Picks a topic uniformly at random; an empty topics array would make nextInt throw
    // IllegalArgumentException.
    return topics[rand.nextInt(topics.length)];
 }

  private static String randomWindStrength(){
    return wind_strengths[rand.nextInt(wind_strengths.length)];
 }

  private static String randomWaves(){
    String waves = new String();
    int wave_height=0;

    wave_height = rand.nextInt(r_wave_min);

    waves = String.valueOf(wave_height);
    return waves;
 }

  public String toString(){
    // Example: "0" becomes " " plus noWaves, and "3" becomes "3 " plus wavesMeasurement. The waves
    // field itself keeps its value.
    String waves = this.waves;
    // Only the first character is tested, so a caller-supplied value such as "05" also counts as
    // no waves.
    if (waves.startsWith("0")){ //$NON-NLS-1$
      waves = " "+noWaves; //$NON-NLS-1$
    }
    else{
      waves = waves +" "+ wavesMeasurement; //$NON-NLS-1$
    }
    return (
      timeDate+":"+newLine+ //$NON-NLS-1$
      beach+": "+wind+" , "+wavesLabel+" "+waves+newLine); //$NON-NLS-1$ //$NON-NLS-2$
  }

}

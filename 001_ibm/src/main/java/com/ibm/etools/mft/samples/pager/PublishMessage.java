/*
 * Builds one surf report (time, beach, wave height and wind) and renders it either as an XML
 * document for publishing or as display text. The no-argument constructor fills every field at
 * random from PagerPlugin's beach list, a wave count and three localized wind descriptions. Its
 * static fields read resource strings when the class loads, so PagerPlugin's shared instance must
 * already exist then.
 */
package com.ibm.etools.mft.samples.pager;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class PublishMessage {

    public static final String copyright = "Licensed Material - Property of Sample Vendor 5724-E11, 5724-E26 (c)Copyright Sample Vendor 2002, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use,duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    private static Random rand = new Random();
    private String timeDate, beach, waves, wind;
    private String newLine = "\n";

    static final int r_wave_min = 5;

    /**
     * Refers to PagerPlugin's array itself, so both classes use one beach list.
     */
    private static String[] topics = PagerPlugin.topics;

    /**
     * These two are looked up for each instance; the static strings below are looked up once, when
     * the class loads.
     */
    private String noWaves =  PagerPlugin.getResourceString("publishMessage.noWaves"); //$NON-NLS-1$
    private String wavesMeasurement = PagerPlugin.getResourceString("publishMessage.wavesMeasurement"); //$NON-NLS-1$

    private static String wavesLabel =  PagerPlugin.getResourceString("publishMessage.wavesLabel"); //$NON-NLS-1$
    private static String lightWinds =  PagerPlugin.getResourceString("publishMessage.lightWinds"); //$NON-NLS-1$
    private static String sideWinds =  PagerPlugin.getResourceString("publishMessage.sideWinds"); //$NON-NLS-1$
    private static String onShoreWinds =  PagerPlugin.getResourceString("publishMessage.onShoreWinds"); //$NON-NLS-1$

    private String rootTagText = "SurfWatch";
    private String timeDateTagText = "TimeDate";
    private String breakTagText = "Break";
    private String wavesTagText = "Waves";
    private String windTagText ="Wind";

    /**
     * Declared after the three wind strings it uses; static initialisation runs in text order, so
     * they are already filled.
     */
    private static String[] wind_strengths = {lightWinds, sideWinds, onShoreWinds};

    public PublishMessage() {
        this(currentTimeDate(), randomBeach(), randomWaves(), randomWindStrength());
    }

    public PublishMessage(String timeDate, String beach, String waves, String wind) {
        this.timeDate = timeDate;
        this.beach = beach;
        this.waves = waves;
        this.wind = wind;
    }

    /**
     * Produces a SurfWatch root with TimeDate, Break, Waves and Wind children in that order, each
     * holding its field as text, saved through a CharArrayWriter.
     */
    public String getPublishMessage() throws IOException {
    	XMLMemento memento = XMLMemento.createWriteRoot(rootTagText);
    	
        IMemento child = memento.createChild(timeDateTagText);
    	child.putTextData(this.timeDate);
     	
    	child = memento.createChild(breakTagText);
    	child.putTextData(this.beach);

    	child = memento.createChild(wavesTagText);
    	child.putTextData(this.waves);

    	child = memento.createChild(windTagText);
    	child.putTextData(this.wind);   
        CharArrayWriter caw = new CharArrayWriter();
        memento.save(caw);
        return caw.toString();
    }

    //Returns the current date and time as text:
    private static String currentTimeDate() {
        Date date = new Date();
        // Same dd.MM.yy kk:mm:ss form as the status bar clock.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy");
        String formattedDate = formatter.format(date);

        formatter = new SimpleDateFormat("kk:mm:ss");
        String formattedTime = formatter.format(date);

        return formattedDate + " " + formattedTime;
    }

    public String getBeach() {
        return beach;
    }

    //Select a beach:
    public static String randomBeach() {
        // Even pick over all nine names; for a random report getBeach returns this value.
        return topics[rand.nextInt(topics.length)];
    }
    //Select a kind of wind:
    private static String randomWindStrength() {
        return wind_strengths[rand.nextInt(wind_strengths.length)];
    }


    //Select the waves:
    private static String randomWaves() {
        // nextInt excludes its bound, so the waves are "0" to "4"; r_wave_min is that bound.
        return String.valueOf(rand.nextInt(r_wave_min));
    }

    /*Return a string representation of the Publish Message to be displayed.
	 * The waves are shown in their display form; the waves field keeps its value.
     */
    public String toString() {
        // For example, "3" is shown as "3 " plus the measurement text.
        String waves = this.waves;
        // A leading 0 shows the no-waves text instead; with its leading space the label is then
        // followed by two spaces.
        if (this.waves.startsWith("0")) {
            waves = " " + this.noWaves;
        } else {
            waves = waves + " " + this.wavesMeasurement;
        }
        // Layout: time, a colon and a newline, then beach, wind, label and waves on one line,
        // ending with a newline.
        return this.timeDate + ":" + this.newLine + this.beach + ": " + this.wind + ", " + wavesLabel + " " + waves + this.newLine;
    }
}

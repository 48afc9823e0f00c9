/*
 * Runs the shell's screen flow as an integer state machine held in static fields. tick takes the
 * elapsed milliseconds, reads latched keys and touches, and picks a next state, which it passes to
 * newState; newState tears down the old screen, sets up the new one and stores it in state. paint
 * draws according to the current state, and codes from ST_BASE_PLAY up are handed to Play for
 * tick, paint and newState. Menus are built through Menu.function, which calls back into function
 * for item and title text. A small stack of packed entries lets back and confirm dialogs return to
 * the screen and cursor they came from, and the upgrade screens build purchase URLs and send an
 * entered phone number over HTTP.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GameLet;
import glu.me2android.io.Connector;
import glu.me2android.io.HttpConnection;
import glu.me2android.lcdui.Graphics;

import java.io.InputStream;

public class States
{
	public static final int CALLER_ID_MENU = 0;
	public static final int TEMPLATE_MENU_IMPL = 0;

	/**
	 * Text slots for menu entries that are not fixed resource strings; a menu id of -n selects
	 * namedStrings[n], so slot 0 cannot be reached that way because -0 is 0 and is read as
	 * resource id 0.
	 */
	public static final String[] namedStrings = new String[States.STRING_NUMBER_OF_NAMED_STRINGS];
	
	public static final int STRING_confirmText		= 0;
	public static final int STRING_menu_TITLE		= 1;
	public static final int STRING_menu_SUBTITLE	= 2;
	public static final int STRING_gluDemoMenu		= 3;
	public static final int STRING_gluUpsellMenu	= 4;
	public static final int STRING_gluPAUnlimited	= 5;
	public static final int STRING_gluPASubscribe	= 6;
	
	public static final int STRING_NUMBER_OF_NAMED_STRINGS = 7;
	
//======== APPLICATION STATE DEFINITIONS
	public static final int ST_UNDEF				= 0;
	public static final int ST_POPBACK				= 1;		// Special state used for popping the last pushed state.
	
	/**
	 * Shell states are consecutive from 0, so each code equals its index in stateName; adding a
	 * state means keeping this chain, stateName and ST_COUNT in step.
	 */
	public static final int ST_START				= ST_POPBACK + 1;
	public static final int ST_INITIALIZE			= ST_START + 1;
	public static final int ST_LANGUAGE				= ST_INITIALIZE + 1;
	
	public static final int ST_INIT_RESOURCES		= ST_LANGUAGE + 1;
	public static final int ST_ENABLE_SOUNDS		= ST_INIT_RESOURCES + 1;
	public static final int ST_ENABLE_SOUNDS_YES	= ST_ENABLE_SOUNDS + 1;	// Sound on/off confirmation outcomes
	public static final int ST_ENABLE_SOUNDS_NO		= ST_ENABLE_SOUNDS_YES + 1;
	
	public static final int ST_LOGO_BOUNCE			= ST_ENABLE_SOUNDS_NO + 1;
	public static final int ST_LOGO_SPELL			= ST_LOGO_BOUNCE + 1;
	public static final int ST_LOGO_PAUSE			= ST_LOGO_SPELL + 1;
	public static final int ST_RESOURCE_PRELOAD		= ST_LOGO_PAUSE + 1;
	public static final int ST_LOGO_FADE			= ST_RESOURCE_PRELOAD + 1;
	public static final int ST_SPLASH				= ST_LOGO_FADE + 1;
	public static final int ST_SPLASH_EXTRA			= ST_SPLASH + 1;
	public static final int ST_CANCEL_LICENSE		= ST_SPLASH_EXTRA + 1;
	public static final int ST_SHELL_INIT			= ST_CANCEL_LICENSE + 1;
	public static final int ST_MAIN_MENU			= ST_SHELL_INIT + 1;
	public static final int ST_CHALLENGES_MENU		= ST_MAIN_MENU + 1;
	public static final int ST_RIDES_MENU			= ST_CHALLENGES_MENU + 1;
	public static final int ST_SCORES_MENU			= ST_RIDES_MENU + 1;
	public static final int ST_AWARDS				= ST_SCORES_MENU + 1;
	public static final int ST_SCORES_ONLINE		= ST_AWARDS + 1;
	public static final int ST_SCORES_ERROR			= ST_SCORES_ONLINE + 1;
	public static final int ST_SETTINGS				= ST_SCORES_ERROR + 1;
	public static final int ST_RESET_DATA			= ST_SETTINGS + 1;
	public static final int ST_HELP					= ST_RESET_DATA + 1;
	public static final int ST_ABOUT				= ST_HELP + 1;
	public static final int ST_PLAY_INIT			= ST_ABOUT + 1;
	public static final int ST_HIGHSCORE			= ST_PLAY_INIT + 1;
	public static final int ST_PAUSE_MENU			= ST_HIGHSCORE + 1;
	public static final int ST_CONFIRM				= ST_PAUSE_MENU + 1;		// Waiting for confirmation dialog
	public static final int ST_DEMO_INFO			= ST_CONFIRM + 1; 		// Need to show info to demo player on demo limitations
	public static final int ST_DEMO_UPGRADE			= ST_DEMO_INFO + 1;		//Prompt demo player to upgrade
	public static final int ST_DEMO_EXPIRED			= ST_DEMO_UPGRADE + 1;	//Demo mode is expired
	public static final int ST_UPSELL				= ST_DEMO_EXPIRED + 1; 	//upsell
	public static final int ST_UPSELL_TEXT			= ST_UPSELL + 1;			//upsell-text
	public static final int ST_WAP_EXIT				= ST_UPSELL_TEXT + 1; 	//Exit to wap-site
	public static final int ST_DEBUG_LOG			= ST_WAP_EXIT + 1;
	public static final int ST_DESTROY				= ST_DEBUG_LOG + 1;
	public static final int ST_PA_UPGRADE_OPTIONS	= ST_DESTROY + 1; // select upgrade option
	public static final int ST_PA_ENTER_PHONE		= ST_PA_UPGRADE_OPTIONS + 1; // Enter phone number to cont upgrade.
	public static final int ST_PA_UPGRADE			= ST_PA_ENTER_PHONE + 1; // Result of the upgrade request
	public static final int ST_PA_PHONE_NUMBER_ERROR = ST_PA_UPGRADE + 1; // Error with phone number.
	public static final int ST_DEMO_UNAVALIABLE	 = ST_PA_PHONE_NUMBER_ERROR + 1; // feature not available in demo.
	
	
	//contiguous blocks for each game
	public static final int ST_BASE_PLAY			= 100;
	/**
	 * Codes from ST_BASE_PLAY (100) up belong to Play and are forwarded by newState, tick and
	 * paint; getStateName also reads names for 200 up from GetMoreGames. ST_COUNT works out to 46,
	 * one past ST_DEMO_UNAVALIABLE (45).
	 */
	public static final int ST_BASE_GMG				= 200;				
	public static final int ST_COUNT				= ST_DEMO_UNAVALIABLE + 1;
	
	//MORE CONSTANTS
	private static final boolean SET_SOUND				= false;
	private static final boolean SET_VIBRATE			= true;
	
	/**
	 * Outcome of the last confirm dialog and where each answer leads. newState resets both targets
	 * when leaving ST_CONFIRM, so they are set while another state is current, right before
	 * entering ST_CONFIRM; ST_ENABLE_SOUNDS_YES and _NO read confirmChoice to switch sound on or
	 * off.
	 */
	public static boolean confirmChoice;
	public static int confirmYesState;
	public static int confirmNoState					= ST_POPBACK;

	/**
	 * Current state code, written at the end of newState, forced back to ST_DEMO_EXPIRED while
	 * that screen is built, and advanced directly by tick from ST_START; tick and paint branch on
	 * it.
	 */
	public static int state						= ST_START;
	/**
	 * Debug names indexed by state code, with 46 entries, one per code from ST_UNDEF to
	 * ST_DEMO_UNAVALIABLE.
	 */
	private static String[] stateName = {
		"ST_UNDEF", "ST_POPBACK", "ST_START", "ST_INITIALIZE", "ST_LANGUAGE", "ST_INIT_RESOURCES",
		"ST_ENABLE_SOUNDS", "ST_ENABLE_SOUNDS_YES", "ST_ENABLE_SOUNDS_NO", "ST_LOGO_BOUNCE", "ST_LOGO_SPELL", "ST_LOGO_PAUSE",
		"ST_RESOURCE_PRELOAD", "ST_LOGO_FADE", "ST_SPLASH", "ST_SPLASH_EXTRA", "ST_CANCEL_LICENSE", "ST_SHELL_INIT",
		"ST_MAIN_MENU", "ST_CHALLENGES_MENU", "ST_RIDES_MENU", "ST_SCORES_MENU", "ST_AWARDS", "ST_SCORES_ONLINE",
		"ST_SCORES_ERROR", "ST_SETTINGS", "ST_RESET_DATA", "ST_HELP", "ST_ABOUT", "ST_PLAY_INIT",
		"ST_HIGHSCORE", "ST_PAUSE_MENU", "ST_CONFIRM", "ST_DEMO_INFO", "ST_DEMO_UPGRADE", "ST_DEMO_EXPIRED",
		"ST_UPSELL", "ST_UPSELL_TEXT", "ST_WAP_EXIT", "ST_DEBUG_LOG", "ST_DESTROY", "ST_PA_UPGRADE_OPTIONS",
		"ST_PA_ENTER_PHONE", "ST_PA_UPGRADE", "ST_PA_PHONE_NUMBER_ERROR", "ST_DEMO_UNAVALIABLE"
	};
	
	/**
	 * A shell code reads stateName directly, so 18 gives "ST_MAIN_MENU"; 60 is past the 46 shell
	 * names and below 100, so it fails both base checks and gives "?".
	 */
	public static String getStateName(int s)
	{
		// Values from 100 up are looked up in Play.stateName at s - 100, and from 200 up in
		// GetMoreGames.stateName at s - 200. A value past those tables gives "?".
		return (s < stateName.length) ? stateName[s] : (s >= ST_BASE_PLAY && s-ST_BASE_PLAY < Play.stateName.length) ? Play.stateName[s-ST_BASE_PLAY] : (s >= ST_BASE_GMG && s-ST_BASE_GMG < GetMoreGames.stateName.length) ? GetMoreGames.stateName[s-ST_BASE_GMG] : "?";
	}

	/**
	 * Each stack entry packs a state code in its low 16 bits and a menu cursor above them:
	 * ST_MAIN_MENU (18) with row 3 selected is 18 | 3 << 16 = 196626, and a pop recovers 196626 &
	 * 65535 = 18 and 196626 >>> 16 = 3.
	 */
	public static final int STACK_SHIFT = 16;
	public static final int STACK_MASK = (1 << STACK_SHIFT) - 1;
	
	/**
	 * Return stack for back and confirm navigation, 10 packed entries deep, with stackIndex
	 * counting those in use. ST_MAIN_MENU, ST_DEMO_EXPIRED, ST_PA_UPGRADE, ST_WAP_EXIT and
	 * ST_DESTROY empty it, and ST_DEMO_UPGRADE and ST_DEMO_UNAVALIABLE cut it to one entry so a
	 * pop lands on the bottom one.
	 */
	public static int[] stack                               = new int[10];
	public static int stackIndex                            = 0;

	/**
	 * Set once ST_DEMO_INFO has been built; after that ST_PLAY_INIT goes straight to play instead
	 * of showing the info screen again.
	 */
	public static boolean demoInfoScreenShown				= false;
	public static String demoExpiredText					= null;
	private static boolean exitGame							= false;
	/**
	 * True while ST_CONFIRM shows the upgrade-option choice rather than a yes/no question; it
	 * changes the item texts, the OK handling and back, and back in ST_CONFIRM clears it.
	 */
	private static boolean isPAUpgradeScreen				= false;
	public static boolean playLimitReducedDuringLaunch 		= false;
	/**
	 * Where ST_DEMO_UPGRADE and the upgrade-option screen go on no or back: ST_POPBACK when opened
	 * from the main menu's demo entry, ST_DESTROY when opened from quit or an expired demo.
	 */
	private static int upgradeNoState;
	
	/**
	 * URL that ST_WAP_EXIT copies to Control.exitURL; the upgrade paths fill it from
	 * Control.gluDemoURL and the menu setups clear it.
	 */
	public static String wapExitURL							= null;
	public static Object[] th_get_menu_state() { return menuState; }

	/**
	 * One-element wrapper reused every tick to pass deltaMS to Menu.function 3 without allocating.
	 */
	private final static Object[] fakeDeltaMS = { new int[1] };
	private final static Object[] fakeArrayWithGraphics = new Object[1]; 
	/**
	 * Handle returned by Menu.function 0 for the menu on screen; its [0] array holds the item ids
	 * and [1][3] the selected row, which tick and pushState read. Text screens built with
	 * ViewForm.setupText leave the previous handle in place.
	 */
	private static Object[] menuState						= null;


	/**
	 * Records which menu opened ST_SETTINGS: true from the main menu, false from the pause menu.
	 */
	public static boolean settingsInvokedFromMainMenu = true;

	/**
	 * One-shot inputs that act like a key press on the next tick; tick clears all five of them at
	 * its end whether used or not.
	 */
	public static boolean pressOKNextTick					= false;
	
	public static boolean pressLeftNextTick					= false;
	public static boolean pressRightNextTick				= false;
	
	public static boolean pressUpNextTick					= false;
	public static boolean pressDownNextTick					= false;
	
	/**
	 * ST_INITIALIZE points all three at one font so text can draw early; initResources then
	 * replaces them with three separate fonts and hands those to ViewForm.
	 */
	public static GluFont mainFont;
	public static GluFont text_font;
	public static GluFont lock_font;

	/**
	 * Counter shared by the logo states: milliseconds in ST_LOGO_BOUNCE and ST_LOGO_FADE, image
	 * steps in ST_LOGO_SPELL; each of those states resets it on entry.
	 */
	private static int count;
	
	/**
	 * logoXgoal and logoYgoal are where the logo rests, centred across and maxJumpHeight down;
	 * logoX and logoY are the drawn position, reset to the goal at the start of every tick and
	 * moved only by ST_LOGO_BOUNCE.
	 */
	private static int logoXgoal;
	private static int logoYgoal;
	private static int logoX;
	private static int logoY;
	private static int deltaX;
	private static int maxJumpHeight;
	
	/**
	 * Next splash image to show; each entry to ST_SPLASH advances it until images runs out, then
	 * it returns to 0.
	 */
	private static int splashIndex;
	
	/**
	 * Logo timings in milliseconds: the bounce runs TIME_FADE + TIME_JUMP = 1500 ms, three 500 ms
	 * jumps, and the spell step adds one image every 250 ms.
	 */
	static final int TIME_PER_LETTER				= 250;
	static final int TIME_FADE						= 1000;
	static final int TIME_JUMP						= 500;
	static final int TIME_PAUSE						= 800;
	/**
	 * Number of horizontal black bands drawn over the logo during ST_LOGO_FADE.
	 */
	static final int FADE_SEGMENTS					= 10;
	private static final int SOFTKEY_FADE_TIME_PER_PIXEL	= 500;

	/**
	 * Image drawn by the logo states and handed to the splash view; images holds the logo crops
	 * during the logo steps and the splash images once preloadResources has replaced the array.
	 */
	private static DeviceImage showImage;
	private static DeviceImage logoImage;
	private static DeviceImage[] images;

	/**
	 * Progress inputs for ST_RESOURCE_PRELOAD; preloadResources fixes the total at 36 and adds one
	 * to preloadBase for each splash image it decodes.
	 */
	private static int preloadTotal;
	private static int preloadBase;
	
	/**
	 * Starts true so the first tick runs its resize check; tick clears it once handled.
	 */
	static boolean canvasSizeChanged = true;
	
	//etc constants
	private static final String MODULE_NAME				= "States";

	/**
	 * Cursor into Control.gluPaPhoneNumber for digit entry, kept within 0..9 by
	 * handlePhoneNumberInput.
	 */
	public static int currentPhoneIndex = 0;

	/**
	 * Leaves the current state and enters s in three phases: cleanup keyed on the old state, a
	 * rewrite of s for states that redirect (pop, confirm wrappers, demo checks, splash
	 * exhaustion), then screen setup for the final s. Codes at or above ST_BASE_PLAY go to
	 * Play.newState instead of the setup switch. The method calls itself to resolve a second pop,
	 * to build ST_DEMO_EXPIRED on top of the main menu, and when ST_DEMO_INFO finds the time used
	 * up.
	 */
	public static void newState(int s)
	{
		Input.releaseAll();
		Input.keyLatch = Input.keyState = 0; //flush keys to avoid undefined key for creating a release event (this is necessary for the pause menu)
		
		if (Play.freeMe) { //give a chance to free resources first
			Play.free();
		}
		
		// Cleanup keyed on the state being left runs before s is examined, so a confirm set up in
		// the switch below is not wiped by it.
		switch (state)
		{
		case ST_SETTINGS:
			Control.saveSettings(); //save settings BEFORE you leave it
			break;
		// Leaving a confirm dialog resets its text and its targets to ST_UNDEF and ST_POPBACK, so
		// each caller fills them in again before the next ST_CONFIRM.
		case ST_CONFIRM:
			namedStrings[STRING_confirmText] = null;
			confirmYesState = ST_UNDEF;
			confirmNoState = ST_POPBACK;
			break;
		}

		int theParam = 0;	// menu index restored when popping
		int cmds = 0;		// soft key commands
		
		//POPBACK state invokes a menu with previous commands and return parameter (set according to menu choice)
		switch ( s )
		{
		// Pops the top entry and restores both the state and its saved cursor, which the menus
		// below pass as their selected row; an entry of 196626 reopens ST_MAIN_MENU on row 3.
		// stackIndex must be above zero here, which tick checks before choosing ST_POPBACK.
		case ST_POPBACK:
		{
			int pop = stack[--stackIndex];
			s = pop & STACK_MASK;
			theParam = pop >>> STACK_SHIFT;
			break;
		}
		// The sound question is a confirm dialog whose two answers lead to ST_ENABLE_SOUNDS_YES
		// and _NO; tick reads confirmChoice in either to set sound.
		case ST_ENABLE_SOUNDS:
		{
			confirmYesState = ST_ENABLE_SOUNDS_YES;
			confirmNoState = ST_ENABLE_SOUNDS_NO;
			namedStrings[STRING_confirmText] = ResMgr.getString(570360122);
			s=ST_CONFIRM;
			break;
		}

		// Each entry to ST_SPLASH shows the next image; tick re-enters ST_SPLASH when the splash
		// view reports done, so the images play in order and the flow then moves on to
		// ST_SHELL_INIT.
		case ST_SPLASH:
			if (splashIndex < images.length)
			{
				showImage = images[splashIndex];
				splashIndex++;
			}
			else
			{
				//all splashes shown
				images = null;
				splashIndex = 0;
				showImage = null;
				s = ST_SHELL_INIT;
			}
			break;

		// Clears the saved game, deletes record store 0 and turns into ST_POPBACK; the last branch
		// of this method then recurses so the pop runs in a fresh call.
		case ST_RESET_DATA:
			GamePlay.reset_store_game();
			GluRMS.deleteRecordStore( 0 );
			s = ST_POPBACK;
			break;

		// Outside the demo branch, ST_PLAY_INIT stays as it is and its tick moves on to
		// ST_BASE_PLAY. With Control.namedBooleans[2] set, an exhausted play count goes to
		// ST_DEMO_EXPIRED, a first run to ST_DEMO_INFO, and any other case straight to
		// ST_BASE_PLAY.
		case ST_PLAY_INIT:
			if (Control.namedBooleans[2])
			{
				if ((Control.gluDemoPlayLimit != 0) //0 means no limit		
						&& (!playLimitReducedDuringLaunch) //This state can be entered several times before actually starting play.
						&& (Control.gluDemoRemainingPlays <= 0))
				{
					//If reach of plays -> show upsell text message
					demoExpiredText = Control.gluDemoPlayExpiredText;
					s = ST_DEMO_EXPIRED;
				}
				else if (demoInfoScreenShown == false)
					s = ST_DEMO_INFO; //Demo player has not seen the demo info-screen -> show it.
				else
					s = ST_BASE_PLAY;
			}
			break;

		// ST_DEMO_UPGRADE takes its no target from upgradeNoState and its yes target from the
		// settings: ST_WAP_EXIT with the demo URL for WAP type "2", otherwise ST_DESTROY, with
		// ST_PA_UPGRADE_OPTIONS replacing both when Control.namedBooleans[1] is set.
		case ST_DEMO_UPGRADE:
			confirmNoState = upgradeNoState;

			// WAP upgrade needs to terminate midlet first and then continue in WAP through URL.
			if("2".equals(Control.gluWapType))
			{
				wapExitURL=Control.gluDemoURL;
				confirmYesState = ST_WAP_EXIT;
			}
			else
			{
				confirmYesState = ST_DESTROY;
			}

			// Direct PA upgrade
			if (Control.namedBooleans[1] == true)
			{
				confirmYesState = ST_PA_UPGRADE_OPTIONS;
			}
			break;
			
		// For WAP type "2" the URL goes straight to the platform and the method returns here, so
		// state, commands and repaint flags stay as they were, though keys were already released
		// above.
		case ST_UPSELL:
			if("2".equals(Control.gluWapType))
			{
				// In case we are using /wt2 and WAP upgrades from demo clicking in ST_UPSELL means opening 
				// the platform default browser to open the specified URL.
				Control.midlet.platformRequest(Control.gluUpsellURL, false);
				return; //do not navigate to any extra state 					
			}
			
			//Otherwise /wt1 style upsell text screen.
			s = ST_UPSELL_TEXT;
			break;
			
		// Redirects to ST_CONFIRM with isPAUpgradeScreen set, so the confirm screen lists the two
		// upgrade offers; yes leads to ST_WAP_EXIT, no to upgradeNoState or ST_DESTROY.
		case ST_PA_UPGRADE_OPTIONS:
			isPAUpgradeScreen = true;
			wapExitURL=Control.gluDemoURL;
			namedStrings[STRING_confirmText] = ""; //To avoid that confirmText is null
			confirmYesState = ST_WAP_EXIT;
			if(!exitGame)
				confirmNoState = upgradeNoState; //Continue game
			else
				confirmNoState = ST_DESTROY;
			
			s = ST_CONFIRM;
			break;
		}
		
		// Play owns every code from 100 up, including those from ST_BASE_GMG (200), so none of the
		// shell setup, commands or repaint flags below run for them.
		if ( s >= ST_BASE_PLAY )
		{
			Play.newState(s);
		}
		else
		{
			switch ( s )
			{
				// Splits the logo into successively wider crops, 60 and 79 pixels wide and then
				// the whole image, for the spell step, and works out the bounce path. For a
				// 240x320 canvas and a 100x60 logo, deltaX = 170, maxJumpHeight = 130 and the goal
				// is x 70, y 130. The sound started here is stopped and freed on ST_LOGO_FADE.
				case ST_LOGO_BOUNCE:
				{
					ViewForm.active = false;
					int imageHeight = logoImage.getHeight();
					images = new DeviceImage[3];
					images[0] = new DeviceImage( logoImage, 0, 0, 60, imageHeight );
					images[1] = new DeviceImage( logoImage, 0, 0, 79, imageHeight );
					images[2] = logoImage;
					
					count = 0;			
					
					deltaX = (Control.canvasWidth + logoImage.getWidth()) >> 1;
					maxJumpHeight = (Control.canvasHeight - imageHeight) / 2;
					logoXgoal = (Control.canvasWidth - logoImage.getWidth()) / 2;
					logoYgoal = maxJumpHeight;
					DeviceSound.playSound( 184549801, false );
					break;
				}
				case ST_LOGO_SPELL:
				{
					count = 0;
					logoX = logoXgoal;
					logoY = logoYgoal;

					// Timer 1 repeats every 250 ms and tick counts each firing, so the three
					// images take about 750 ms before ST_LOGO_PAUSE.
					GluTime.timerSetRepeat( 1, TIME_PER_LETTER );
					break;
				}
				case ST_LOGO_PAUSE:
					showImage = logoImage;

					GluTime.timerSet( 1, TIME_PAUSE );
					break;
				// Places the progress bar under the logo, one font line plus 10 pixels below it,
				// and starts utility thread 0; tick treats Control.threads[0] becoming null as the
				// end of preloading.
				case ST_RESOURCE_PRELOAD:
					ViewForm.setBounds( Control.halfCanvasWidth, logoYgoal + logoImage.getHeight()+mainFont.getHeight()+10, logoImage.getWidth(), 10, 16 );
					ViewForm.setupProgress( ResMgr.getString( 570360092 ), null );

					Control.startUtilityThread( 0, null );
					break;
				// count starts over here and tick adds milliseconds to it, which paint uses to
				// thicken the fade bands.
				case ST_LOGO_FADE:
					count = 0;
					ViewForm.active = false;
					GluTime.timerSet( 1, TIME_FADE );
					DeviceSound.stopSound();
					DeviceSound.freeSound(184549801);
					break;
				// When the images ran out, the first phase already turned s into ST_SHELL_INIT, so
				// this branch only sees a valid showImage; the splash view is given 3000 ms for
				// it.
				case ST_SPLASH:
					if ( showImage != null ) 
					{ 
						ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240 );
						ViewForm.setupSplash( showImage, 3000 );
					}
					break;
				case ST_SHELL_INIT:
					break;
				// Items are resource ids except -STRING_gluDemoMenu, a namedStrings entry. The
				// nine flags, one per item, go through Masks.generateMask for both mask slots; the
				// second and third items depend on Control.namedBooleans[2] in opposite ways and
				// the fourth on namedBooleans[0]. theParam puts the cursor back on the row saved
				// when the menu was pushed, and cmds 17 is 0x10 | 1.
				case ST_MAIN_MENU:
				{
					int mainEnabledMask = Masks.generateMask(new boolean[] { true, Control.namedBooleans[2], !Control.namedBooleans[2], Control.namedBooleans[0], true, true, true, true, true });
					Object[] vals =
					{
							new int[] { !Control.namedBooleans[2] ? 570360112 : 570360160, -STRING_gluDemoMenu, 570360126, 570360077, 570360072, 570360188, 570360165, 570360074, 570360239 },
							new int[] { mainEnabledMask, mainEnabledMask, -2, theParam },
							new int[] { 0x7fff, 0x7fff }
					};
					
					menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
					wapExitURL = null;
					cmds = 17;
					stackIndex = 0; //Go to ST_MAIN_MENU, one of the ways you are allowed to do it WITHOUT popping states...
					GamePlay.return_to_challenges = false;
					break;
				}
				// ViewForm builds the challenge rows between th_pre_init and th_post_init, and
				// every row is flagged for the mask. cmds is set, but Input.setCommands is skipped
				// for this state and ST_RIDES_MENU, keeping the commands already in force.
				case ST_CHALLENGES_MENU:
				{
					ViewForm.th_pre_init();
					int defSel[] = ViewForm.th_get_challenge_lines();
					
					boolean[] enabled = new boolean[defSel.length];
					for (int i = 0; i < defSel.length; i++)
						enabled[i] = true;
					int firstMask = Masks.generateMask(enabled);
					cmds = 3;
					
					Object[] vals =
					{
							defSel,
							new int[] { firstMask, firstMask, -8, theParam },
							new int[] { 570360280, 0x7fff },
					};
						
					menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
					wapExitURL = null;
					
					ViewForm.th_post_init();
					break;
				}
				case ST_RIDES_MENU:
				{
					boolean[] enabled = new boolean[ViewForm.ride_lines.length];
					for (int i = 0; i < ViewForm.ride_lines.length; i++)
						enabled[i] = true;
					int firstMask = Masks.generateMask(enabled);
					
					Object[] vals =
					{
							ViewForm.ride_lines,
							new int[] { firstMask, firstMask, -9, theParam },
							new int[] { 570360175, 0x7fff },
					};
						
					menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
					wapExitURL = null;
					cmds = 3;
					break;
				}
				// Awards and help have no item list, only a menu id and a title; any OK on
				// ST_AWARDS returns to the main menu.
				case ST_AWARDS:
				{
					Object[] vals =
					{
							null,
							new int[] { 0, 0, -11, theParam },
							new int[] { 570360072, 0x7fff },
					};
					menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
					wapExitURL = null;
					cmds = 2;
					break;
				}
				case ST_SETTINGS:
					createSettingsMenu(-5, theParam);
					cmds = 4;
					break;
				case ST_HELP:
				{
					Object[] vals =
					{
							null,
							new int[] { 0, 0, -10, theParam },
							new int[] { 570360267, 0x7fff },
					};
					menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
					wapExitURL = null;
					cmds = 2;
					break;
				}
				// The about text fills the placeholders of a template string with a title,
				// Control.version and three more resource strings, and is shown as a text view
				// rather than a menu.
				case ST_ABOUT:
				{
					String title = GluString.substitute( ResMgr.getString( 570360278 ),
							new String[]{ "Tony Hawk Vert", Control.version, ResMgr.getString(570360162), ResMgr.getString(570360171), ResMgr.getString(570360120), "$Name:  $" });
					
					ViewForm.th_set_menu_id(-12);
					ViewForm.setupText( title, ResMgr.getString( 570360074 ), null );
					break;
				}
				case ST_PLAY_INIT:
					Input.keyState = 0;
					break;
				// Anchored bottom-centre, one font height above the bottom edge; the mask 63 has
				// its six low bits set, one per entry.
				case ST_PAUSE_MENU:
				{
					DeviceSound.stopSound();
					
					//force to bottom-center and shift up height of softkeys:
					setBounds(TEMPLATE_MENU_IMPL, Control.halfCanvasWidth, Control.canvasHeight-mainFont.getHeight(), 0, 0, 408);
					
					Object[] vals =
					{
						new int[] { 570360129, 570360111, 570360188, 570360165, 570360295, 570360080 },
						new int[] { 63, 63, -3, theParam },
						new int[] { 570360138, 0x7fff }
					};
					
					menuState = Menu.function(TEMPLATE_MENU_IMPL, 0, vals, null);
					cmds = 1;
					break;
				}
				// Splits the prompt at the first '|': "A|B" shows title A and subtitle B, a prompt
				// without '|' is only a title, and a null prompt leaves both null. tick treats the
				// second item (570360240) as yes; on the upgrade-offer screen both items instead
				// read the offer texts from namedStrings, and the mask 3 covers the two items.
				case ST_CONFIRM:
				{
					String text = namedStrings[STRING_confirmText];
					String line1 = text;
					
					//Split into title and subtitle at '|'
					String line2 = null;
					if (text != null)
					{
						int i = text.indexOf('|');
						if (i != -1)
						{
							line1 = text.substring(0, i);
							line2 = text.substring(i+1);
						}
					}
					
					namedStrings[STRING_menu_TITLE] = line1;
					namedStrings[STRING_menu_SUBTITLE] = line2;
					
					int gluDemoMenuText	= 570360225;
					int gluUpsellMenuText	= 570360240;
					
					if (isPAUpgradeScreen)
					{
						namedStrings[STRING_gluPASubscribe] = Control.gluPaSubscribeText;
						namedStrings[STRING_gluPAUnlimited] = Control.gluPaUnlimitedText;
						
						gluDemoMenuText = -STRING_gluPASubscribe;
						gluUpsellMenuText = -STRING_gluPAUnlimited;									
					}
					
					setBounds(TEMPLATE_MENU_IMPL, Control.halfCanvasWidth, Control.halfCanvasHeight, Control.halfCanvasWidth, 0, 176);

					Object[] vals =
					{
							new int[] { gluDemoMenuText, gluUpsellMenuText },
							new int[] { 3, 3, -6, theParam },
							new int[] { -STRING_menu_TITLE, -STRING_menu_SUBTITLE },
					};
					
					menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
					cmds = 1;
					if (isPAUpgradeScreen)
						cmds |= 0x10;
					
					break;
				}
				// Adds the remaining plays and seconds to the demo text. Seconds are (limit -
				// played) / 1000, so (60000 - 45500) / 1000 = 14; at 0 or below the screen is
				// replaced by ST_DEMO_EXPIRED, and the return skips the rest because that call
				// already set state.
				case ST_DEMO_INFO:
				{
					//Use translated texts from gluDemoProperties
					String str;
					str = Control.gluDemoInfoText;
					str = GluString.replace(str, "|", "\n");
					
					//If we have limited number of plays...
					if (Control.gluDemoPlayLimit > 0)	
					{
						String tempStr = ResMgr.getString(570360130);
						tempStr = GluString.replace(tempStr, "%g", String.valueOf(Control.gluDemoRemainingPlays));
						str = str + tempStr;
					}
					if (Control.gluDemoTimeLimit > 0)
					{
						String tempStr = ResMgr.getString(570360291);
						//Calculate seconds left
						int noOfSeconds = (Control.gluDemoTimeLimit - Control.gluDemoPlayTime) / 1000;
						tempStr = GluString.replace(tempStr, "%t", String.valueOf(noOfSeconds));
						str = str + tempStr;
						
						//kill demo when time is out
						if (noOfSeconds <= 0)
						{
							demoExpiredText = Control.gluDemoPlayExpiredText;
							newState(ST_DEMO_EXPIRED);
							return;
						}
					}
					
					//If we just have one game...
					if (Control.gluDemoGameLimit == 1)	
						str = str + ResMgr.getString(570360184);
					
					//We need to align the text above the input bar, so that it does not overlap with the softkeys.
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight - Input.skImage.getHeight(), 240 );
					ViewForm.setupText( str, null, null );
					cmds = 1;

					demoInfoScreenShown = true;
					break;
				}
				// Command bit 0x10 is used when the no answer is ST_DESTROY and bit 2 otherwise;
				// tick sends back to confirmNoState and OK to confirmYesState.
				case ST_DEMO_UPGRADE:
				{
					String str;
					str = Control.gluDemoUpgradePromptText;
					
					str = GluString.replace(str, "|", "\n");
					
					//We need to align the text above the input bar, so that it does not overlap with the sofkeys.
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight - Input.skImage.getHeight(), 240 );
					ViewForm.setupText( str, null, null );
					stackIndex = 1; //popping takes us to ST_MAIN_MENU or ST_PAUSE_MENU
					cmds = 1;
					if (confirmNoState == ST_DESTROY)
						cmds |= 0x10;
					else
						cmds |= 2;
					break;
				}
				// Builds the main menu, runs one tick so it is laid out, then forces state back to
				// ST_DEMO_EXPIRED and shows the expiry text over it with the stack cleared.
				// demoExpiredText must be set here. The play-limit text gives command bit 2 and
				// back returns to the main menu; the time-limit text gives 0x10 and back goes to
				// ST_DESTROY.
				case ST_DEMO_EXPIRED:
				{	
					newState(ST_MAIN_MENU);
					tick(1);
					state=ST_DEMO_EXPIRED;
					
					String str;
					str = demoExpiredText;
					str = GluString.replace(str, "|", "\n");
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight-(Input.skImage.getHeight()), 240 );
					ViewForm.setupText( str, null, null );
					stackIndex = 0;
					cmds = 1;
					if(demoExpiredText.equals(Control.gluDemoPlayExpiredText)) //If we arrive here through the insufficient-plays-path
						cmds |= 2;
					else
						cmds |= 0x10;

					break;
				}
				// Breaks lines at '|' and puts Control.gluUpsellURL in place of %0s.
				case ST_UPSELL_TEXT:
				{
					String str;
					str = ResMgr.getString(570360246);
					str = GluString.replace(str, "|", "\n");
					str = GluString.replace(str, "%0s", Control.gluUpsellURL);
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240 );
					ViewForm.setupText( str, null, null );
					break;
				}
				case ST_WAP_EXIT:
				case ST_DESTROY:
				{
					//Fix so that the old state will not pop to next tick.
					ViewForm.active = false;
					stackIndex = 0;
					break;
				}
				case ST_PA_UPGRADE_OPTIONS:
				{
					Input.numberKeyInputOnly = false;
					String str;
					str = Control.gluDemoUpgradePromptText;
					str = GluString.replace(str, "|", "\n");
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240 );
					ViewForm.setupText( str, null, null );
					stackIndex = 1;
					cmds = 17;
					break;
				}
	 			// Only digit keys are taken while this screen is up; the number under the prompt
	 			// is rebuilt from Control.gluPaPhoneNumber, and tick re-enters this state on each
	 			// tick without OK or back so the text follows each keypress.
	 			case ST_PA_ENTER_PHONE:
				{
					Input.numberKeyInputOnly = true;
					
					String str;
					str = Control.gluPaPhoneNumberText;
					str = GluString.replace(str, "|", "\n");
					str = GluString.substitute(str, new String[] { Control.gluDemoURL });
					String text = str + "\n\n" + makePhoneNumber();
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight-(Input.skImage.getHeight()), 240 );
					ViewForm.setupText( text, null, null );
					cmds = 3;
					break;
				}
				// Shows success or failure text from Control.gluPaUpgradeSucceed; tick sends back
				// to ST_DESTROY after success and to phone entry after failure.
				case ST_PA_UPGRADE:
				{
					String str;
					
					str = Control.gluPaPhoneNumberFail;
					if (Control.gluPaUpgradeSucceed)
						str = Control.gluPaPhoneNumberSucceed;
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240 );
					ViewForm.setupText( str, null, null );
					
					stackIndex = 0;
					
					if (Control.gluPaUpgradeSucceed)
						cmds = 16;
					else
						cmds = 2;
					break;
				}
				case ST_PA_PHONE_NUMBER_ERROR: //used if the mobile number is invalid.
				{
					String str;
					str = Control.gluPaPhoneNumberError;
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240 );
					ViewForm.setupText( str, null, null );
					cmds = 2;
					break;
				}
				// Shown when the demo branch blocks a choice, such as the rides entry on the main
				// menu.
				case ST_DEMO_UNAVALIABLE:
				{
					String str;
					str = ResMgr.getString(570360279);
					str = GluString.replace(str, "|", "\n");
					
					ViewForm.setBounds( Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240 );
					ViewForm.setupText( str, null, null );
					stackIndex = 1;
					cmds = 2;
					break;
				}
				default: break;
			}
			
			// The main menu always carries command bit 0x10; any other screen with something to
			// pop and no 0x10 gets bit 2, in step with tick sending back to ST_POPBACK while
			// stackIndex is above zero.
			if (s == ST_MAIN_MENU && (cmds & 0x10) == 0)
			{
				cmds |= 0x10;
			}
			
			if (stackIndex>0 && (cmds & 0x10) == 0)
			{
				cmds |= 2;
			}
			
			//We need to preserve our last menu command...
			if (s != ST_CHALLENGES_MENU && s != ST_RIDES_MENU)
				Input.setCommands(cmds);

			//Keep view up to date
			ViewForm.repaintView = true;
			Control.clearScreen = true;
		}
		
		//Set state and recurse
		if(s == ST_POPBACK)		{
			newState( s );
		} else {
			state = s;
		}
	}
	
	/**
	 * Runs one frame: gathers OK, back and touch input, works out state_next from the current
	 * state and applies it through newState at the end, with later steps able to overwrite earlier
	 * choices. Play states are ticked by Play and also charge demo time; shell states pass through
	 * back handling, OK handling, per-state extras and the automatic startup steps.
	 */
	public static void tick( int deltaMS )
	{
		// After a resize, a pending sound question is rebuilt by re-entering ST_ENABLE_SOUNDS,
		// which sets up the same confirm again at the new size.
		if (canvasSizeChanged) {
			canvasSizeChanged = false;
			
			if (state == ST_CONFIRM && confirmYesState == ST_ENABLE_SOUNDS_YES && confirmNoState ==ST_ENABLE_SOUNDS_NO) //Keep state when pausing during sound-dialog
				newState(ST_ENABLE_SOUNDS);
		}
			
		ViewForm.tick(deltaMS);
		boolean isFirePressed = Input.isLatched(16);
		int viewState = ViewForm.viewState;

		// Back is the right softkey or key bit 2097152; OK is key bit 16 or the left softkey.
		boolean isBackPressed = Input.isLatched(Input.KEY_RIGHT_SOFT) || Input.isLatched(2097152);
		boolean isOkPressed = Input.isLatched(16) || Input.isLatched(Input.KEY_LEFT_SOFT);
		//pressing both at once is ignored
		if (isOkPressed && isBackPressed)
		{
			isOkPressed = false;
			isBackPressed = false;
		}

		// A tap on the highlighted row counts as OK, except in confirm dialogs; a tap on another
		// row only moves the highlight, except on the help, about and confirm screens.
		if (TouchManager.pointerLatched) 
		{
			for (int index = 0; index < ViewForm.menuItemsTouchRects.size(); ++index)
			{
				TouchArea ta = (TouchArea) ViewForm.menuItemsTouchRects.elementAt(index);
				if (TouchArea.contains(ta, TouchManager.pointerX, TouchManager.pointerY))
				{
					if (ViewForm.selectedIndex == index) 
					{
						if (state != ST_CONFIRM) 
						{
							isFirePressed = true;
							isOkPressed = true;
						}
					}
					else if (state != ST_HELP && state != ST_ABOUT && state != ST_CONFIRM)
					{
						ViewForm.setSelectedIndex(index);
					}
				}
			}
		}

		if (pressOKNextTick)
		{
			isFirePressed = true;
			isOkPressed = true;
			pressOKNextTick = false;
		}
		
		int state_next = ST_UNDEF;
		logoX = logoXgoal;
		logoY = logoYgoal;
		
		// Demo time counts only while Control.namedBooleans[2] is set and no utility thread is
		// running; once it passes a positive limit, the time-expired text is chosen and
		// ST_DEMO_EXPIRED replaces what Play returned.
		if (state >= ST_BASE_PLAY)
		{
			state_next = Play.tick( deltaMS );
			//Only update demo-play-time when loading-thread is not running
			if (Control.namedBooleans[2] && Control.activeUtilThreadCount == 0)
			{
				Control.gluDemoPlayTime += deltaMS;

				if ((Control.gluDemoTimeLimit > 0) && (Control.gluDemoPlayTime > Control.gluDemoTimeLimit))
				{
					demoExpiredText = Control.gluDemoTimeExpiredText;
					state_next = ST_DEMO_EXPIRED;
				}
			}
		}
		else
		{
			//############# handle the listview-states #################
			if (isBackPressed)
			{
				// Back checks run in order: the upgrade screens have fixed targets, then any
				// stacked state is popped, and only with an empty stack does the main menu ask to
				// quit and the challenge and rides menus return to the main menu.
				if (state == ST_CONFIRM && isPAUpgradeScreen == true) //For upsell purposes.
				{
					isPAUpgradeScreen = false;
					state_next = ST_DESTROY;
				}
				else if (state == ST_PA_ENTER_PHONE) //For upsell purposes.
				{
					Input.numberKeyInputOnly = false;
					state_next = ST_PA_UPGRADE_OPTIONS;
				}
				else if (state == ST_PA_UPGRADE)
				{
					if (Control.gluPaUpgradeSucceed)
						state_next = ST_DESTROY;
					else
						state_next = ST_PA_ENTER_PHONE;
				}
				else if (state == ST_DEMO_UPGRADE)
				{
					state_next = confirmNoState;
				}
				else if (stackIndex > 0)
				{
					state_next = ST_POPBACK;
				}
				else if (state == ST_MAIN_MENU)
				{
					// The quit question pushes the main menu with its cursor, so the default no
					// answer, ST_POPBACK, returns to the same row.
					namedStrings[STRING_confirmText] = ResMgr.getString(570360226);
					confirmYesState = ST_DESTROY;
					state_next = ST_CONFIRM;
					pushState();
				}
				else if (state == ST_CHALLENGES_MENU || state == ST_RIDES_MENU)
				{
					state_next = ST_MAIN_MENU;
				}
				else if (Control.namedBooleans[2] && state == ST_DEMO_EXPIRED)
				{
					if (demoExpiredText.equals(Control.gluDemoPlayExpiredText))
					{
						//return to ST_MAIN_MENU
						state_next = ST_MAIN_MENU;
					}
					else
					{
						state_next = ST_DESTROY;
					}
				}
			}

			// OK resolves the chosen item through menuState: [1][3] is the selected row and [0]
			// the item ids, so id is that row's resource id or negative named-string id.
			if (isOkPressed && menuState != null && menuState[0] != null)
			{
				int viewPointer = ((int[]) menuState[1])[3];
				int id = ((int[]) menuState[0])[viewPointer];
	
				switch (state)
				{
					// Main menu ids map to screens; the demo-menu entry offers the upgrade with a
					// plain pop on no, and any id not matched counts as quit, which in the demo
					// branch goes to ST_DEMO_UPGRADE with ST_DESTROY as its no answer.
					case ST_MAIN_MENU:
						if (id == 570360112 || id == 570360160)
						{
							state_next = ST_CHALLENGES_MENU;
						}
						else if (id == 570360126)
						{
							if (Control.namedBooleans[2] == true)
								state_next = ST_DEMO_UNAVALIABLE;
							else
								state_next = ST_RIDES_MENU;
						}
						else if (id == 570360072)
						{
							state_next = ST_AWARDS;
						}
						else if (id == 570360188)
						{
							state_next = ST_SETTINGS;
							settingsInvokedFromMainMenu = true;
						}
						else if (id == 570360165)
						{
							state_next = ST_HELP;
						}
						else if (id == 570360074)
						{
							state_next = ST_ABOUT;
						}
						else if (id == 570360077)
						{
							state_next = ST_UPSELL;
						}
						else if (Control.namedBooleans[2] && id == -STRING_gluDemoMenu)
						{				
							upgradeNoState = ST_POPBACK; //just pop back
							state_next = ST_DEMO_UPGRADE;
						}	
						else	//Quit game is what remains here
						{
							namedStrings[STRING_confirmText] = ResMgr.getString(570360226);
							if (Control.namedBooleans[2])
							{
								confirmYesState = ST_DEMO_UPGRADE;
								upgradeNoState = ST_DESTROY;
							}
							else
							{
								confirmYesState = ST_DESTROY;
							}
							state_next = ST_CONFIRM;
						}
						break;
				
					// Clears all mode flags, then each challenge id sets a location, a level and
					// at most one mode; an unknown id sets level -1. Play starts only when
					// GamePlay.test_unlock_level returns non-zero for the pair, and
					// return_to_challenges is then set.
					case ST_CHALLENGES_MENU:
					{
						SkaterHalfPipe.tutorialMode = false;
						SkaterHalfPipe.photographerMode = false;
						SkaterHalfPipe.freerideMode = false;
						SkaterHalfPipe.crowdTeaserMode = false;
						
						//Set location and level for the selected challenge
						switch(id) {
							case 570360115:
								SkaterHalfPipe.locationSelected = 0;
								SkaterHalfPipe.levelSelected = 1;
								break;
							case 570360116:
								SkaterHalfPipe.locationSelected = 0;
								SkaterHalfPipe.levelSelected = 0;
								SkaterHalfPipe.tutorialMode = true;
								break;
							case 570360117:
								SkaterHalfPipe.locationSelected = 0;
								SkaterHalfPipe.levelSelected = 3;
								break;
							case 570360118:
								SkaterHalfPipe.locationSelected = 0;
								SkaterHalfPipe.levelSelected = 2;
								SkaterHalfPipe.photographerMode = true;
								break;
							case 570360178:
								SkaterHalfPipe.locationSelected = 1;
								SkaterHalfPipe.levelSelected = 1;
								SkaterHalfPipe.crowdTeaserMode = true;
								break;
							case 570360179:
								SkaterHalfPipe.locationSelected = 1;
								SkaterHalfPipe.levelSelected = 2;
								break;
							case 570360180:
								SkaterHalfPipe.locationSelected = 1;
								SkaterHalfPipe.levelSelected = 0;
								break;
							case 570360181:
								SkaterHalfPipe.locationSelected = 1;
								SkaterHalfPipe.levelSelected = 3;
								SkaterHalfPipe.photographerMode = true;
								break;
							case 570360248:
								SkaterHalfPipe.locationSelected = 2;
								SkaterHalfPipe.levelSelected = 2;
								SkaterHalfPipe.photographerMode = true;
								break;
							case 570360249:
								SkaterHalfPipe.locationSelected = 2;
								SkaterHalfPipe.levelSelected = 3;
								break;
							case 570360250:
								SkaterHalfPipe.locationSelected = 2;
								SkaterHalfPipe.levelSelected = 0;
								SkaterHalfPipe.crowdTeaserMode = true;
								break;
							case 570360251:
								SkaterHalfPipe.locationSelected = 2;
								SkaterHalfPipe.levelSelected = 1;
								break;
							default:
								SkaterHalfPipe.levelSelected = -1;
								break;
						}
						
						//Only start unlocked levels
						if (GamePlay.test_unlock_level(SkaterHalfPipe.locationSelected, SkaterHalfPipe.levelSelected) != 0) {
							state_next = ST_PLAY_INIT;
							GamePlay.return_to_challenges = true;
						}
						break;
					}
			
					// The selected row index is used as the location, with level 0.
					case ST_RIDES_MENU:
						SkaterHalfPipe.freerideMode = true;
						SkaterHalfPipe.tutorialMode = false;
						SkaterHalfPipe.photographerMode = false;
						SkaterHalfPipe.crowdTeaserMode = false;
						SkaterHalfPipe.locationSelected = viewPointer;
						if (GamePlay.test_unlock_level(viewPointer, 0) != 0)
							state_next = ST_PLAY_INIT;
						break;
				
					// The reset entry asks for confirmation with ST_RESET_DATA as the yes target;
					// the sound and vibration entries toggle in place, and the menu is rebuilt on
					// the same row so their on/off labels refresh.
					case ST_SETTINGS: 
						if ( id == 570360292 )
						{
							namedStrings[STRING_confirmText] = ResMgr.getString(570360114);
							confirmYesState = ST_RESET_DATA;
							state_next = ST_CONFIRM;
							break;
						}
						if ( id == 570360086 || id == 570360169 )
						{
							setSoundVibrate(id == 570360169 ? SET_VIBRATE : SET_SOUND);
						}

						createSettingsMenu(-5, viewPointer);
						break;
					
					// Entry 570360111 asks for confirmation with ST_BASE_PLAY as yes, and entry
					// 570360080 with ST_MAIN_MENU as yes. The objectives-hint entry and any entry
					// not matched return to the paused state by popping its code directly, without
					// its saved row; the pushState below then stores the pause menu in that freed
					// slot.
					case ST_PAUSE_MENU:
						if (id == 570360111)
						{
							namedStrings[STRING_confirmText] = ResMgr.getString(570360105);
							confirmYesState = ST_BASE_PLAY;
							state_next = ST_CONFIRM;
						}
						else if (id == 570360165)
						{
							state_next = ST_HELP;
						}
						else if (id == 570360188)
						{
							state_next = ST_SETTINGS;
							settingsInvokedFromMainMenu = false;
						}
						else if (id == 570360080)
						{
							namedStrings[STRING_confirmText] = ResMgr.getString(570360229);
							confirmYesState = ST_MAIN_MENU;
							state_next = ST_CONFIRM;
						}
						else if (id == 570360295) {
							SkaterHalfPipe.showObjectivesHint = true;
							state_next = stack[--stackIndex] & STACK_MASK; //return
						}
						else
						{
							state_next = stack[--stackIndex] & STACK_MASK; //POP PAUSE-MENU
						}
						Input.clearKeyState(-1);
						break;
					
					case ST_DEMO_UPGRADE:
						state_next = confirmYesState;
						break;

					// Ten characters after trimming, such as ten digits, are sent at once;
					// submitPhoneNumber blocks this tick until the request ends, and its result
					// chooses the text on ST_PA_UPGRADE.
					case ST_PA_ENTER_PHONE:
					{
						if ( (new String(Control.gluPaPhoneNumber).trim()).length() == 10 ) //Length without the whitespace-gaps..
						{
							Control.gluPaUpgradeSucceed = submitPhoneNumber( makeUpgradeURL(new String(Control.gluPaPhoneNumber)));
							state_next = ST_PA_UPGRADE;
						}
						else
							state_next = ST_PA_PHONE_NUMBER_ERROR;

						break;
					}
					default:
						break;
				}
			
				////Stuff done after dispatching an OK/select in some states...
				if (state_next != ST_UNDEF)
					pushState();
				
				// Any transition chosen above was pushed with the current cursor so back returns
				// here. The cases below run after that push, so confirm answers, the demo info and
				// expiry screens and the awards screen move on without stacking themselves.
				switch (state)
				{
					case ST_AWARDS:
						state_next = ST_MAIN_MENU;
						break;
					
					// Only the second item (570360240) takes confirmYesState and sets
					// confirmChoice; every other row takes confirmNoState. Going to ST_MAIN_MENU
					// marks Play for freeing, which the newState call at the end of this tick does
					// first, and restarts the menu music.
					case ST_CONFIRM:
						if ( isPAUpgradeScreen == false )
						{
							if (id == 570360240)
								state_next = confirmYesState;
							else
								state_next = confirmNoState;
							
							if (state_next == ST_MAIN_MENU)
							{
								//Stop and eventually kill play
								Play.freeMe = true;
								DeviceSound.playSound(167772654, false); //Start ambient music again...
							}							
							
							if (id == 570360240) confirmChoice = true; else confirmChoice = false;
						}
						else
						{
							// On the offer screen the subscribe entry selects the recurring
							// purchase type; WAP type "2" exits at once with a URL carrying no
							// phone number, and other types go on to phone entry.
							if (id == -STRING_gluPASubscribe) {
								Control.gluPaUpgradeMRC = true;
							} else {
								Control.gluPaUpgradeMRC = false;
							}
							//On WAP-type, we just exit, no phone-number input needed.
							if (Control.gluWapType.equals("2")) {
								Control.exitURL = makeUpgradeURL("");
								state_next = ST_DESTROY;
							} else {
								state_next = ST_PA_ENTER_PHONE;
							}
						}
						break;

					// Starting play from the info screen spends one play, once per launch, and
					// stores the new count as one byte through GluRMS.
					case ST_DEMO_INFO:
						DeviceSound.stopSound();
						if (Control.namedBooleans[2] && Control.gluDemoPlayLimit > 0 && playLimitReducedDuringLaunch == false) //DEMO, limit installed.
						{
							Control.gluDemoRemainingPlays--;
							byte[] bytes = { (byte) Control.gluDemoRemainingPlays };
							GluRMS.putData(3, 1, bytes);						
						}
						playLimitReducedDuringLaunch = true;
						
						state_next = ST_BASE_PLAY;
						break;

					case ST_DEMO_EXPIRED:
						upgradeNoState = ST_DESTROY;
						state_next = ST_DEMO_UPGRADE;
						break;

					default:
						break;
				}
			}

			switch (state) 
			{
				case ST_CHALLENGES_MENU:
				{
					// Left or right in the challenge menu, or a queued pressLeftNextTick or
					// pressRightNextTick, rebuilds the menu by re-entering the state, overriding
					// any OK result chosen above.
					boolean isLeftPressed = Input.isLatched(64);
					boolean isRightPressed = Input.isLatched(32);

					if (pressLeftNextTick)
					{
						isLeftPressed = true;
					}
					if (pressRightNextTick)
					{
						isRightPressed = true;
					}
					
					//rebuild the challenge menu on left/right
					if (isLeftPressed || isRightPressed)
					{
						state_next = ST_CHALLENGES_MENU;
						GamePlay.return_to_challenges = false;
					}
					break;
				}
				default: break;
			}
		
			// Automatic steps that advance without input; most set state_next, while ST_START
			// switches to ST_INITIALIZE in place so the loading runs on the next tick.
			switch (state) 
			{
			case ST_START:
				state = ST_INITIALIZE;
				break;

			// Loads the base resources, the locale, demo strings, app properties, settings and the
			// stored game, with one font serving as all three until initResources replaces them.
			case ST_INITIALIZE:
				SG_Home.init();
				ResMgr.init();
				
				ResMgr.setLocale(GameLet.m_locale);
				
				Control.getDemoStrings();
				
				mainFont = new GluFont(-65536L);
				text_font = mainFont;
				lock_font = mainFont;
				Control.readAppProperties(false);
				Control.loadSettings();
				ViewForm.init(0);
				GamePlay.load_store_game();
				
				ViewForm.viewFont = mainFont;
				ViewForm.th_set_ui_params(mainFont, text_font, lock_font);
				
				state_next = ST_INIT_RESOURCES;
				break;

			case ST_INIT_RESOURCES:
				initResources();
				Input.keyLatch = 0;	//avoid all keys being longpressed
				state_next = ST_ENABLE_SOUNDS; //prompt sound on/off
				break;

			// Both answers share one handler, so confirmChoice, set when the dialog closed,
			// decides whether sound is on.
			case ST_ENABLE_SOUNDS_YES:
			case ST_ENABLE_SOUNDS_NO:
				DeviceSound.soundOn = confirmChoice;
				state_next = ST_LOGO_BOUNCE;
				break;

			// count advances by at most 200 ms per tick. t runs from -250 to 249 within each 500
			// ms jump, so logoY = t*t*maxJumpHeight/62500 equals maxJumpHeight at the start of a
			// jump and 0 at its midpoint. logoX slides from canvasWidth at count 0 to canvasWidth
			// - deltaX, for example 240 - 170 = 70, by 1500 ms, when the spell step takes over.
			case ST_LOGO_BOUNCE:
				count += Math.min(deltaMS, 200); //limit the step on slow frames
				if (isFirePressed) {
					state_next = ST_RESOURCE_PRELOAD;
					break;
				}
				if (count > TIME_FADE + TIME_JUMP) {
					state_next = ST_LOGO_SPELL;
					break;
				}
				{
					final int halftime = (TIME_JUMP / 2);
					int t = (count % TIME_JUMP) - halftime;
					logoY = t * t * maxJumpHeight / (halftime * halftime);
					logoX = (Control.canvasWidth - deltaX) + deltaX * (TIME_FADE + TIME_JUMP - count) / (TIME_FADE + TIME_JUMP);
				}
				showImage = images[0];
				break;

			// A fire press skips ahead; otherwise each timer-1 firing reveals the next crop, and
			// once count reaches the three images the pause starts.
			case ST_LOGO_SPELL:
				if (isFirePressed)
				{
					state_next = ST_RESOURCE_PRELOAD;
					break;
				}
				
				if ( GluTime.timerHandle( 1, deltaMS ) ) count++;
					
				if ( count < images.length )
				{
					showImage = images[count];
				}
				else
				{
					state_next = ST_LOGO_PAUSE;
				}
				break;

			case ST_LOGO_PAUSE:
				if (isFirePressed || GluTime.timerHandle( 1, deltaMS ))
				{
					state_next = ST_RESOURCE_PRELOAD;
				}
				break;

			// Until thread 0 clears its slot, progress is (preloadBase + ResMgr.mProgressDone) *
			// 100 / 37; 3 images and 10 resources done gives 1300 / 37 = 35 percent.
			case ST_RESOURCE_PRELOAD:
			{
				if (Control.threads[0] == null)
				{
					ViewForm.progressPercent = 100;
					state_next = ST_LOGO_FADE;
				}
				else
				{
					ViewForm.progressPercent = ((preloadBase + ResMgr.mProgressDone) * 100) / (preloadTotal + 1);
				}
				break; 
			}

			// The fade ends on fire or when timer 1, set to 1000 ms on entry, fires; the logo
			// image is dropped at that point.
			case ST_LOGO_FADE:
				if (isFirePressed || GluTime.timerHandle( 1, deltaMS )) // fade done, next state
				{
					logoImage = null;
					state_next = ST_SPLASH;
				}
				else
				{
					count += deltaMS;
				}
				break;

			case ST_SPLASH:
				//advance to the next splash image
				if (viewState == ViewForm.VIEW_SPLASH_DONE)
					state_next = ST_SPLASH;
				break;

			case ST_SHELL_INIT:
				state_next = ST_MAIN_MENU;
				DeviceSound.playSound(167772654, false);
				break;

			// Reached when newState left ST_PLAY_INIT in place, which happens outside the demo
			// branch; music stops before Play takes over.
			case ST_PLAY_INIT:
				DeviceSound.stopSound();
				state_next = ST_BASE_PLAY;
				break;

			case ST_HIGHSCORE:
				Control.saveSettings();
				state_next = ST_AWARDS;
				break;

			// Hands the stored URL to Control.exitURL before moving to ST_DESTROY.
			case ST_WAP_EXIT:
				Control.exitURL = wapExitURL;
				state_next = ST_DESTROY;
				break;
			
			case ST_PA_ENTER_PHONE:
				handlePhoneNumberInput();
				//refresh the displayed number
				if (!isBackPressed && !isOkPressed)
					state_next = ST_PA_ENTER_PHONE;
				break;

			default:
				break;
			}
		}

		// The transition runs before the menu tick, so Menu.function 3 advances the menu that
		// newState has just built.
		if (state_next != ST_UNDEF)
		{
			newState( state_next );
		}
	
		if (menuState != null) 
		{
			((int[]) fakeDeltaMS[0])[0] = deltaMS;
			Menu.function( TEMPLATE_MENU_IMPL, 3, fakeDeltaMS, menuState );
		}
		
		pressOKNextTick = pressLeftNextTick = pressRightNextTick = false;
		pressUpNextTick = pressDownNextTick = false;
	}
	
	/**
	 * Draws the shell screens by state and then always paints ViewForm, so menus and text views
	 * lie over whatever the state drew; Play states draw through Play.paint first.
	 */
	public static void paint( Graphics graphics )
	{
		if (state >= ST_BASE_PLAY) 
		{
			Play.paint(graphics); //pass this on to the substates
		}
		else
		{
			switch (state) 
			{
				// The loading states draw a white "..." centred on black.
				case ST_START:
				case ST_INITIALIZE:
				case ST_INIT_RESOURCES:
					GluUI.setFullClip( graphics );
					GluUI.clear( graphics, 0 );
					graphics.setColor( 0xffffff );
					graphics.drawString( "...", Control.halfCanvasWidth, Control.halfCanvasHeight, Graphics.HCENTER | Graphics.TOP );
					
					break;
				case ST_LOGO_BOUNCE:
				case ST_LOGO_SPELL:
				case ST_LOGO_PAUSE:
				{
					Control.clearScreen = true;
					if (showImage != null)
						showImage.draw( graphics, logoX, logoY );
					break;
				}
				case ST_RESOURCE_PRELOAD:
				{
					Control.clearScreen = true;
					logoImage.draw( graphics, logoXgoal, logoYgoal );
					break;
				}
				// Draws FADE_SEGMENTS bands spaced a tenth of the logo height apart at the goal
				// position, since tick reset logoX and logoY. Lines per band are
				// h*4*count/10/1000/3 + 1, so a 60-pixel logo gets 5 lines at 500 ms and 9 at 1000
				// ms, covering its 6-pixel bands.
				case ST_LOGO_FADE:
				{ 
					Control.clearScreen = true;

					graphics.setColor( 0x000000 );
					logoImage.draw( graphics, logoXgoal, logoYgoal );
					
					//cover the logo with growing black stripes
					int segments = logoImage.getHeight()*4*count/10/TIME_FADE/3+1;
					for (int i=0;i<FADE_SEGMENTS;++i){
						int w = logoImage.getWidth();
						int y = logoY + i*logoImage.getHeight()/FADE_SEGMENTS;
						for (int j=0;j<segments;++j){
							graphics.drawLine(logoX,y+j,logoX+w,y+j);
						}
					}
									
					break;
				}
			}
		}		
		
		ViewForm.paint(graphics);

	}


	/**
	 * Saves the current state and menuState's selected row as one packed entry; menuState must be
	 * non-null and the stack holds 10 entries.
	 */
	public static void pushState()
	{
		stack[stackIndex++] = state | (((int[]) menuState[1])[3] << STACK_SHIFT);
	}
	
	/**
	 * Flips one of the two settings and leaves the other unchanged: with setVibrate false soundOn
	 * flips, with true vibrationOn flips. Switching vibration on buzzes for 800 ms; switching
	 * sound off stops playback and switching it on starts the menu music.
	 */
	private static void setSoundVibrate(boolean setVibrate) {
		boolean soundOn = DeviceSound.soundOn;
		boolean vibrateOn = DeviceSound.vibrationOn;
		
		DeviceSound.soundOn = (!setVibrate && !soundOn) || (setVibrate & soundOn);
		DeviceSound.vibrationOn = (setVibrate && !vibrateOn) || (!setVibrate & vibrateOn);
		
		if (setVibrate && !vibrateOn) {
			DeviceSound.vibrate(800);
		} else if (!setVibrate) {
			if (soundOn)
				DeviceSound.stopSound();
			else
				DeviceSound.playSound(167772654, false);
		}
	}
	
	/**
	 * Loads the shell's first resource set, the logo, the softkey labels and the three menu fonts,
	 * and prefetches sounds: the whole game-sound collection normally, or two sounds when
	 * Control.disableSoundInGame is set. A failure loading the hint pointer image is ignored,
	 * leaving that field as it was.
	 */
	public static void initResources()
	{
		ResMgr.getResourceSet(ResMgr.getCollection(622199045));

		logoImage = new DeviceImage(GluImage.getImageData(33554887));
		ResMgr.cacheFreeSticky(33554887);
		
		try {
			Hint.bubblePointer    = new DeviceImage(GluImage.getImageData(33554748)); 
		} catch (Exception ex) {
		}

		DeviceSound.prefetch(184549801);
		DeviceSound.prefetch(167772654);
		
		if (!Control.disableSoundInGame) {
			int[] indexes = ResMgr.getCollection(622199043);
		
			for (int i = 0; i < indexes.length; i++) {
				DeviceSound.prefetch(indexes[i]);
			}
		} else {
			DeviceSound.prefetch(167772513);
			DeviceSound.prefetch(167772500);
		}		
		
		Input.strOkay = ResMgr.getString(570360198).toCharArray();
		Input.strBack = ResMgr.getString(570360296).toCharArray();
		Input.strExit = ResMgr.getString(570360239).toCharArray();
		Input.strAdjust = ResMgr.getString(570360224).toCharArray();
		Input.strPause = ResMgr.getString(570360134).toCharArray();

		mainFont = new GluFont(50332144L);
		text_font = new GluFont(50331949L);
		lock_font = new GluFont(50331961L);
		
		ViewForm.viewFont = mainFont;
		ViewForm.th_set_ui_params(mainFont, text_font, lock_font);
		
		ViewForm.th_menu_anim();
	}

	/**
	 * Loads the shell resources and decodes every splash image into images, adding one to
	 * preloadBase per image for the progress bar. ResMgr.mCacheFreeOnGet is switched on only
	 * around the splash decoding and off again after it.
	 */
	public static void preloadResources() {
		GluMisc.sleep( 20L );

		int[] shellResources = ResMgr.getCollection(622199046);
		int[] splash = ResMgr.getCollection(622199040);
		
		preloadTotal = 36;
		preloadBase = 0;
		
		ResMgr.getResourceSet(shellResources);
		
		ResMgr.mCacheFreeOnGet = true;
		images = new DeviceImage[splash.length];
		int i,imax = splash.length;
		for (i = 0; i < imax; i++)
		{
			images[i] = new DeviceImage(GluImage.getImageData(splash[i]));
			++preloadBase;
		}
		ResMgr.mCacheFreeOnGet = false; 

		Control.strPlayer = ResMgr.getString(570360135);
	}

	/**
	 * Text callback for Menu. Function 0 turns the item id list in info[0] into display strings
	 * and function 1 turns info[5] into title and subtitle; in both, a non-negative id is a
	 * resource string and a negative id -n reads namedStrings[n], so -STRING_menu_TITLE reads slot
	 * 1. Other caller or function ids return null.
	 */
	public static Object[] function( int callerID, int functionID, Object[] args, Object[] info )
	{
		Object[] retObject = null;
		
		switch ( callerID )
		{
			case CALLER_ID_MENU: //Menu impl
				
				switch (functionID)
				{
					case 0: //return get_text
					{
						// info[1][2] carries the menu id from the menu's setup array: -1 lists
						// locale names by position, and -5 gives the first two settings rows their
						// current on/off text; every other row falls back to its id.
						int index = ((int[]) info[1])[2];
						int[] opts = (int[]) info[0];
						if (opts != null)
						{
							int l = opts.length;
							String[] text = new String[l];
							for (int i = 0; i < l; ++i)
							{
								String str = null;
								if (index == -1)
								{
									str = ResMgr.mLocaleDisplay[i];
								}
								else if (index == -5)
								{
									if (i == 0) 
									{
										str = ResMgr.getString(570360086) + " " + (DeviceSound.soundOn ? ResMgr.getString(570360205) : ResMgr.getString(570360079));
									}
									else if (i == 1)
									{
										str = ResMgr.getString(570360169) + " " + (DeviceSound.vibrationOn ? ResMgr.getString(570360205) : ResMgr.getString(570360079));
									}
								}
								if (str == null) 
								{
									int id = opts[i];
									if (id >= 0)
									{ 
										str = ResMgr.getString(id);
									}	
									else
									{
										str = namedStrings[-id];
									} 
								}
								
								text[i] = str;								
							}
							retObject = text;
						}
						else
						{
							retObject = null;
						}
					}
					break;
					case 1: //get title/subtitle
					{
						// No title ids gives null; otherwise both ids are looked up, so the
						// confirm dialog's {-1, -2} returns namedStrings[1] and [2], the two
						// halves of the split prompt.
						Object note = info[5];
						if (note == null) { retObject = null; break; }
						
						int[] ref = (int[]) note;
						int id1 = ref[0];
						int id2 = ref[1];

						String t1;
						String t2;
						if (id1 >= 0)
						{ 
							t1 = ResMgr.getString(id1);
						}	
						else
						{
							t1 = namedStrings[-id1];
						} 

						if (id2 >= 0)
						{ 
							t2 = ResMgr.getString(id2);
						}	
						else
						{
							t2 = namedStrings[-id2];
						} 

						
						retObject = new String[] { t1, t2 };
					}
					break;
				}
				
				break;
		}

		return retObject;
	}

	/**
	 * Packs position, offsets and alignment into one array and sends them to Menu function 1 with
	 * the current menuState, returning Menu's result.
	 */
	public static Object[] setBounds(int implID, int x, int y, int dx, int dy, int alignment)
	{
		Object[] vals =
		{
				new int[] { x, y, dx, dy, alignment },
		};
		
		return Menu.function(implID, 1, vals, menuState); //set aligment & border
	}
	
	/**
	 * Only menu id -5 is handled. Its three rows are the sound toggle, the vibration toggle and
	 * the reset entry; the flags passed to Masks.generateMask follow Control.noVibration for the
	 * vibration row and are false for the reset row.
	 */
	public static void createSettingsMenu(int menuID, int menuIndex)
	{
		if (menuID != -5) return;

		final int uses = Masks.generateMask(new boolean[] {true,!Control.noVibration,false});
		setBounds(TEMPLATE_MENU_IMPL, 0, Control.halfCanvasHeight, 0, 0, 416);

		Object[] vals =
		{
				new int[] { 570360086, 570360169, 570360292 },
				new int[] { uses, uses, -5, menuIndex },
				new int[] { 570360188, 0x7fff }
		};
		menuState = Menu.function( TEMPLATE_MENU_IMPL, 0, vals, null );
	}

	/**
	 * Appends the purchase type and game id to Control.gluPaPurchaseURL, then the phone number
	 * unless phoneNo is the "" literal (compared by reference), then a placeholder parameter
	 * unless the WAP type is "2". Recurring type, game id 42, phone 5551234567 and a non-WAP type
	 * give the base plus "type=mrc&gid=42&phNo=5551234567&placeHolder=null".
	 */
	public static String makeUpgradeURL(String phoneNo)
	{
		String finalURL;
		if(Control.gluPaUpgradeMRC)
		{
			finalURL = Control.gluPaPurchaseURL 
						+ "type="
						+ "mrc"
						+ "&gid=" 
						+ Control.gameID;
		}
		else
		{
			finalURL = Control.gluPaPurchaseURL 
						+ "type="
						+ "non_mrc"
						+ "&gid=" 
						+ Control.gameID;
		}
		
		if (phoneNo != "")
		{
				finalURL = finalURL
				+ "&phNo="
				+ phoneNo;
		}
		
		if (!Control.gluWapType.equals("2")) //If this is NOT a url upgrade
		{
			finalURL = finalURL 
			+ "&placeHolder=null";
		}
		
		return finalURL;
	}

	/**
	 * Sends a GET to serverURL and reads up to 6 bytes of reply, deciding on the first: '0' is
	 * success and '1' a refusal that ends without retry. A non-200 code, any other first byte or
	 * an Exception counts as a failed try, and the third failed try gives up, so at most three
	 * requests are made. The connection is closed after every try, an error while closing returns
	 * false, and the calling thread waits throughout.
	 */
	public static boolean submitPhoneNumber(String serverURL){
		HttpConnection hc = null;
		InputStream is = null;
		int numberOfTries = 0;
		boolean succeeded = false;
		
		while(true)
		{
		    try
		    {
		        System.out.println("url call:"+serverURL);
		        hc = Connector.open(serverURL);
		        hc.setRequestMethod("GET");
		        hc.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
		        hc.setRequestProperty( "Content-Type", "application/octet-stream" );
		        hc.setRequestProperty("Connection", "close");

		        int rc = hc.getResponseCode();
		        if (rc != 200) {
		        	System.out.println("responseCode: "+rc);
			        if( ++numberOfTries > 2)
			        {
			        	System.out.println("failing with connection error:"+hc.getResponseCode());
			        	break;
			        }
		        }
		        else
		        {
			        is = hc.openInputStream();
			        // If read returns no data, buff[0] stays 0, which matches neither '0' nor '1'
			        // and so counts as a failed try.
			        byte buff[] = new byte[6];
			        is.read(buff);
			        
			        //first byte of the reply: '0' success, '1' refused
			        if (buff[0] == '0')
			        {
			        	succeeded = true;
			        	break;
			        }
			        if (buff[0] == '1')
			        {
			        	break;
			        }
			        if( ++numberOfTries > 2)
			        {
			        	System.out.println("failing with response error code:"+buff[0]);
			        	break;
			        }
		        }
		    }
		    catch (Exception e)
		    {
		    	System.out.println("1. failing trycount "+numberOfTries+" with exception:");
		    	e.printStackTrace();
		        if( ++numberOfTries > 2)
		        {
		        	break;
		        }
		    }
		    catch (Throwable t)
		    {
		    	// Throwables that are not Exceptions close the connection and are rethrown to the
		    	// caller.
		    	try
		    	{
		    		if (hc != null)
		    		{
		    			hc.close();
		    		}
		    		if (is != null)
		    		{
		    			is.close();
		    		}
		    	}
		    	catch (Exception exc)
		    	{
		    		return false;
		    	}
		    	throw t;
		    }

		    //close before retrying
		    try
		    {
		        if (hc != null)
		        {
		            hc.close();
		        }
		        if(is != null)
		        {
		        	is.close();
		        }
		    }
		    catch (Exception exc)
		    {
		    	return false;
		    }
		}
		
		try{
			if (hc != null){
				hc.close();
			}
			if( is != null)
			{
				is.close();
			}
        }
		catch (Exception ex){
			return false;
		}
		
		return succeeded;
	}
	
	//Function for handle the input when typing phone number
	public static void handlePhoneNumberInput()
	{
		// Key 512 clears one digit; otherwise the first digit key found, checked from 0 to 9, is
		// written at currentPhoneIndex and the cursor moves on, stopping at 9 so later digits
		// overwrite the last slot.
		char tempInput = ' ';
		
		if(Input.isLatched(512) )
		{
			// Clearing steps back before blanking, except at the last slot while it still holds a
			// digit: after ten digits the cursor sits at 9, so the first clear blanks slot 9 in
			// place and the next moves to 8 and blanks it. At slot 0 it blanks without moving.
			if(currentPhoneIndex != 9 && currentPhoneIndex > 0 || currentPhoneIndex == 9 && Control.gluPaPhoneNumber[currentPhoneIndex] == ' ')
			{
				currentPhoneIndex--;
			}
			Control.gluPaPhoneNumber[currentPhoneIndex] = ' '; //Removes last input
		}
		else
		{
			
			if(Input.isLatched(1048576))
				tempInput = '0';
			else if(Input.isLatched(524288))
				tempInput = '1';
			else if(Input.isLatched(262144))
				tempInput = '2';
			else if(Input.isLatched(131072))
				tempInput = '3';
			else if(Input.isLatched(65536))
				tempInput = '4';
			else if(Input.isLatched(32768))
				tempInput = '5';
			else if(Input.isLatched(16384))
				tempInput = '6';
			else if(Input.isLatched(8192))
				tempInput = '7';
			else if(Input.isLatched(4096))
				tempInput = '8';
			else if(Input.isLatched(2048))
				tempInput = '9';
				
			//If input is Numerical.
			if (tempInput != ' ')
			{
				Control.gluPaPhoneNumber[currentPhoneIndex++] = tempInput;
				if(currentPhoneIndex > 9)
				{
					currentPhoneIndex = 9;
				}
			}
		} 
	}
	
	//Maps the contents of the array gluPaPhonenumber to a String and adds hyphen for boundries.
	public static String makePhoneNumber()
	{
		// Formats the ten slots as "1 - (ddd) ddd - dddd", so 5551234567 gives "1 - (555) 123 -
		// 4567"; blank slots show as spaces, and if the array is shorter the text built so far is
		// returned.
		String tempPhoneNumber = "1 - (";
		try{
			for (int i=0; i<3; i++)
			{
				tempPhoneNumber = tempPhoneNumber + Control.gluPaPhoneNumber[i];
			}
			tempPhoneNumber = tempPhoneNumber + ") ";
			for (int i=3; i<6; i++)
			{
				tempPhoneNumber = tempPhoneNumber + Control.gluPaPhoneNumber[i];
			}
			tempPhoneNumber = tempPhoneNumber + " - ";
			for (int i=6; i<10; i++)
			{
				tempPhoneNumber = tempPhoneNumber + Control.gluPaPhoneNumber[i];
			}
			
			return tempPhoneNumber;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return tempPhoneNumber;
	}
}

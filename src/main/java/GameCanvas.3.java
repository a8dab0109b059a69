import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements Runnable
{
	public int 							bonusD;
	public int 							bonusE;

	private Image 						bgImage;
	public Image[] 						tileImages;

	private String 					fixedText;
	private byte borderWidth;
	public static int 							focusIndex;
	private Animation 						animation;
	private long 							lastTime;
	private long 							startTime;

	private Image 							cursorImage4;
	public static Image 							cursorImage3;
	public static Image cursorImage2;
	private Image[] 						frames;
	private RecordStore  saveStore;
	public Player 							musicPlayer;
	public Graphics 						frontGraphics;
	public Graphics 						backGraphics;
	public static String 					currentScript;
	private static int 							scrollLimit;
	public static String[] 					spriteNames;
	public static String[] 					spriteDescs;
	public byte returnState;
	public static ResourcePack soundManager;
	public static ResourcePack fallbackLoader;
	public Image[] 								modeImages;

	public static byte[] 					spriteBytes;
	// Each sprite record is 15 big-endian shorts (see Actor's reader), so 30 bytes apart.
	public static final int 				spriteStride = 30;
	public static Actor 					player;
	public static int 							actorCount;
	public static int 							frameCounter;
	// With charMapEnabled == 1 mapKeyCode looks up the key code made positive and returns the
	// game code: directions and fire stay, and the two soft keys swap, as the soft-key icons do.
	public static final byte[]     keyCodesIn = {1, 2, 3, 4, 5, 6, 7};
	public static final byte[]     keyCodesOut = {-1, -2, -3, -4, -5, -7, -6};
	public int 							frameReady;
	private String[]        	commandLines;
	private  int       commandCount;
	private int      		commandIndex;
	public static Stage[]  		stages;
	private int       	cursorX;

	private int             	cursorY;
	public static Image[] frameImages;
	private Image[]         		cachedImages;

	public  int             	lastState;

	// Each method returns early unless its guard value matches GuardTable.entries.
	public static int guard0 = 32098;
	public static int guard1 = 53452;
	public static int guard2 = 44031;
	public static int guard3 = 47081;
	public static int guard4 = 53407;
	public static int guard5 = 38333;
	public static int guard6 = 25508;
	public static int guard7 = 37446;

	private boolean requestPayment(String phoneNumber, String text) {
		if ( guard5 != GuardTable.entries[5] ) return false;
		MessageConnection mc = null;
		boolean success = true;

		try {
			String recipient = "sms://"+phoneNumber;
			mc = (MessageConnection)Connector.open(recipient);
			TextMessage tm   = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
			tm.setAddress(recipient);
			tm.setPayloadText(text);
			mc.send(tm);
		} catch(Throwable e) {
			success = false;
		}
		// Returns true only when both the send and the close succeed. If the open itself failed,
		// mc is null and the result is false.
		if ( mc != null ) {
			try {
				mc.close();
				return success;
			}catch(java.lang.Exception e){
				return false;
			}
		}
		return false;
	}

	private void playMusic(int channel)
	{
		if ( guard2 != GuardTable.entries[2] ) return ;
		try
		{
			// The resource name is the channel number plus ".mid", e.g. 2 loads "2.mid". Failures
			// are swallowed and leave musicPlayer as it was.
			this.musicPlayer =  Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append(channel).append(".mid").toString()), "audio/midi");
			this.musicPlayer.realize();
		}
		catch (Exception localException)
		{
		}
		try
		{
			// A loop count of -1 repeats the track without end.
			this.musicPlayer.setLoopCount(-1);
		}
		catch (Exception localException1)
		{
		}
	}

	private void setMusicTrack(int track) {
		if ( guard6 != GuardTable.entries[6] ) return ;
		// The track is stored even when music is off. It only plays when soundOn is 1, and the
		// old player is closed first.
		this.lastState = track;
		if (soundOn == 1) {
			stopMusic();
			playMusic(track);
			try {
				musicPlayer.start();
			}
			catch (Exception exception) {
			}
		}
	}

	private void stopMusic() {
		if ( guard6 != GuardTable.entries[6] ) return ;
		try {
			musicPlayer.close();
		}
		catch (Exception exception) {
		}
	}

	private static void loadScript(String script) {
		if ( guard6 != GuardTable.entries[6] ) return ;
		currentScript = script;
		menuTimer = 0;
		GameCanvas.scrollLimit = GameCanvas.screenHeight;
		scrollSpeed = 0;
	}

	protected void showNotify() {
		if ( guard7 != GuardTable.entries[7] ) return ;
		// Screens below 2 and screen 102 start no music. Screens 2 and 44, and screen 3 when
		// returnState is 2, use track 0.
		if ((currentScreen >= 2) && (currentScreen != 102))
			if ((currentScreen == 2) || (currentScreen == 44) || ((currentScreen == 3) && (returnState == 2)))
				setMusicTrack(0);
			else
				setMusicTrack(getActorKind());
		frameReady = 1;
	}

	protected void hideNotify() {
		if ( guard1 != GuardTable.entries[1] ) return ;
		if (currentScreen >= 2)
			stopMusic();
		frameReady = 1;
		// Releases the stored lastKey so it is not left held while the canvas is hidden.
		keyReleased(lastKey);
	}

	public int mapKeyCode(int paramInt)
	{
		if ( guard6 != GuardTable.entries[6] ) return 0;
		if (charMapEnabled == 1) 
		{
			// With the map on, the code is made positive before lookup. An unmatched key is then
			// returned positive, and the -11 case below only applies with the map off.
			paramInt = Math.abs(paramInt);
			for (int i = 0; i < GameCanvas.keyCodesIn.length; i++)
			{
				if (paramInt == GameCanvas.keyCodesIn[i])
					return GameCanvas.keyCodesOut[i];
			}
		}
		if (paramInt == -11)
			return -7;
		return paramInt;
	}

	public void loadSpriteData()
	{
		if ( guard5 != GuardTable.entries[5] ) return ;
		GameCanvas.spriteBytes = soundManager.loadBytes("/spr.spr");
		// The count is a big-endian 16-bit value from the first two bytes: 0x01, 0x2C gives 300.
		// The high byte is not masked, so counts of 32768 or more come out negative.
		int count = GameCanvas.spriteBytes[0] << 8 | GameCanvas.spriteBytes[1] & 0xFF;
		spriteNames = new String[count];
		spriteDescs = new String[count];
		loadTextPair("/spr.sps", count, spriteNames, spriteDescs);
	}

	private static String[] wrapText(String text, int lineWidth, Font font, char delimiter) {
		if ( guard0 != GuardTable.entries[0] ) return null;
		Vector lines = new Vector();
		int textLength = text.length();

		int i = 0;
		// Each delimiter ends a line, so two delimiters in a row give an empty line. Otherwise a
		// line grows until one more character would make it wider than lineWidth. Every line keeps
		// at least one character. A final segment without a delimiter becomes the last line.
		while (i < textLength)
		{
			if (text.charAt(i) == delimiter)
			{
				lines.addElement("");
				i++;
			}
			else
			{
				int flag = 0;
				for (int k = 1; i + k < textLength; k++) {
					if (text.charAt(i + k) == delimiter) {
						lines.addElement(text.substring(i, i + k));
						i += k + 1;
						flag = 1;
						break;
					}

					if (font.charsWidth(text.toCharArray(), i, k + 1) > lineWidth) {
						lines.addElement(text.substring(i, i + k));
						i += k;
						flag = 1;
						break;
					}
				}

				if (flag == 0){
					lines.addElement(text.substring(i));
					break;
				}
			}
		}
		int size = lines.size();
		String[] result = new String[size];
		for (int l = 0; l < size; l++)
			result[l] = ((String)lines.elementAt(l));
		return result;
	}

	private void loadTextPair(String filename, int pairCount, String[] keys, String[] values) {
		if ( guard7 != GuardTable.entries[7] ) return ;
		String text = null;
		if (soundManager != null)
			text = soundManager.readText(filename);
		if (text == null)
			text = fallbackLoader.readText(filename);

		int count = 0;
		int startIndex = 0;

		// Fields end with '|' and alternate key, value. Text after the last '|' is ignored.
		// "a|b|c|d|" gives keys a, c and values b, d. More than 2 × pairCount fields would overrun
		// the arrays.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '|') {
				if (count % 2 == 0)
					keys[(count / 2)] = new String(text.substring(startIndex, i));
				else
					values[(count / 2)] = new String(text.substring(startIndex, i));
				count++;
				startIndex = i + 1;
			}
		}
	}

	/**
	 * Returns null when the image cannot be created, so callers get null rather than an exception.
	 */
	public static Image loadImage(String filename) {
		if ( guard3 != GuardTable.entries[3] ) return null;
		try {
			return Image.createImage(filename);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Not find Image ").append(filename).toString());
		}
		return null;
	}

	private void applySoundChoice() {
		if ( guard1 != GuardTable.entries[1] ) return ;
		loadingImage = null;
		textY = (GameCanvas.screenHeight + 20);
		// The leading run of spaces is wrapped into blank-looking lines ahead of the first '|'.
		// textY starts 20 pixels below the screen, so the text begins off-screen.
		dialogLines = wrapText("                                                                                                                                                                                                                                                                                                                                                                                                                     |白蛇初下峨眉山，|坐对青峰结翠鬟。|白蛇初见西湖水，|游女如花彩云里。|不慕繁华不为恩，|自爱西湖万种春。|谁知波上同舟子，|便是三生石上人。|雨露初结湖上缘，|还依湖水作家园。|解炼金丹图济世，|便是鸳鸯亦是仙。", GameCanvas.screenWidth, textFont, '|');
		cachedImages = new Image[1];
		// Only 176- and 240-pixel-wide screens get an intro image. Any other width leaves
		// cachedImages[0] null.
		if (GameCanvas.screenWidth == 176)
			cachedImages[0] = loadImage("/start0.png");
		else if (GameCanvas.screenWidth == 240)
			cachedImages[0] = loadImage("/cg0.png");
		dialogChoice = 0;
		frameDelay = 40;
		setMusicTrack(0);
		currentScreen = 104;
	}

	private void finishEnding() {
		if ( guard0 != GuardTable.entries[0] ) return ;
		loadingImage = null;
		if (titleImage == null)
		{
			titleImage = loadImage("/title.png");
		}
		currentScreen = 5;
		showMainMenu();
	}

	public void showMainMenu() {
		if ( guard5 != GuardTable.entries[5] ) return ;
		if (frameImages != null)
			frameImages = null;
		GameCanvas.frameCounter = 0;
		menuTimer = 0;
		loadingImage = null;
		modeImages = new Image[3];

		for (int i = 0; i < modeImages.length; i++) {
			modeImages[i] = loadImage(new StringBuffer().append("/m").append(i).append(".png").toString());
		}

		if (titleImage == null) {
			titleImage = loadImage("/title.png");
		}

		menuIndex = 0;
		currentScreen = 2;
	}

	private int getActorKind() {
		if ( guard5 != GuardTable.entries[5] ) return 0;
		// Maps the variable in stages[2] to a music track from 0 to 4. Values not listed,
		// including negatives, give 4.
		switch (stages[2].value) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			return 0;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 33:
		case 34:
		case 39:
			return 2;
		case 40:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 55:
		case 56:
			return 3;
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 101:
			return 1;
		case 100:
			return 2;
		case 102:
			return 3;
		default:
			return 4;
		}
	}

	public int indexOfVariable(String name) {
		if ( guard1 != GuardTable.entries[1] ) return 0;
		// The match is case-insensitive, only the first cursorY entries are searched, and -1 means
		// not found.
		for (int i = 0; i < cursorY; i++) {
			if (GameCanvas.stages[i].name.toLowerCase().toString().compareTo(name.toLowerCase()) == 0)
				return i;
		}
		return -1;
	}

	// Operators: "]" means >=, "[" means <=.
	public boolean evalCondition(String paramString) {
		if ( guard1 != GuardTable.entries[1] ) return false;
		String str = "";
		int i = 0;
		String[] arrayOfString = { "<", "=", ">", "!", "]", "[" };
		int j = 0;
		int k = -1;
		// The operator chosen is the first one in this list that occurs anywhere in the text, not
		// the leftmost one. Example: "hp]10" with hp at 12 compares 12 >= 10 and gives true.
		for (i = 0; i < arrayOfString.length; i++) {
			k = paramString.indexOf(arrayOfString[i]);
			if (k >= 0) {
				j = i;
				break;
			}
		}
		if (k == -1)
			return false;
		// The left side is only ever looked up as a variable. An unknown name yields -1, not a
		// parsed number.
		int m = resolveVariable(paramString.substring(0, k));
		String str2 = paramString.substring(k + 1, paramString.length());
		int n = resolveVariable(str2);
		// A lookup result of -1 is taken as "not a variable", so the right side is then parsed as
		// a literal.
		if (resolveVariable(str2) == -1)
			n = parseInt(str2);
		switch (j) {
		case 0:
			return m < n;
		case 1:
			return m == n;
		case 2:
			return m > n;
		case 3:
			return m != n;
		case 4:
			return m >= n;
		case 5:
			return m <= n;
		}
		return true;
	}

	public boolean evalLogic(String paramString) {
		if ( guard3 != GuardTable.entries[3] ) return false;
		String[] arrayOfString = {"&&", "||"};
		int i = -1;
		int j = -1;
		for (int k = 0; k < arrayOfString.length; k++) {
			i = paramString.indexOf(arrayOfString[k]);
			if (i >= 0) {
				j = k;
				break;
			}
		}
		if (j >= 0) {
			// The character just before the operator is dropped, so the operator must follow one
			// space: "a=1 && b=2" gives "a=1" and "b=2". Only one operator per expression is
			// handled, and "&&" is searched for before "||".
			String str1 = paramString.substring(0, i - 1).trim();
			String str2 = paramString.substring(i + 2, paramString.length()).trim();
			if (j == 0) {
				// "2" is logged only for "&&", and before either side is evaluated.
				logMessage("2");
				return (evalCondition(str1)) && (evalCondition(str2));
			}
			return (evalCondition(str1)) || (evalCondition(str2));
		}
		return evalCondition(paramString);
	}

	public int directionFromKey(String paramString)
	{
		if ( guard4 != GuardTable.entries[4] ) return 0;
		// "u" gives 1, "d" 2, "l" 3 and "r" 4. Anything else falls back to 3, the same as "l".
		int index = 3;
		if (paramString.compareTo("u") == 0) {
			index = 1;
		}
		else if (paramString.compareTo("r") == 0) {
			index = 4;
		}
		else if (paramString.compareTo("l") == 0) {
			index = 3;
		}
		else if (paramString.compareTo("d") == 0) {
			index = 2;
		}
		return index;
	}

	public Actor findActorById(int id)
	{
		if ( guard2 != GuardTable.entries[2] ) return null;
		// Negative ids never match.
		if (id < 0)
			return null;
		for (int i = 0; i < GameCanvas.actorCount; i++) {
			if (actors[i].id == id) {
				return GameCanvas.actors[i];
			}
		}
		return null;
	}

	public int resolveVariable(String paramString)
	{
		if ( guard3 != GuardTable.entries[3] ) return 0;
		// Returns the stored value, not the index. -1 comes back both for an unknown name and for
		// a variable holding -1.
		for (int i = 0; i < cursorY; i++) {
			if (GameCanvas.stages[i].name.toLowerCase().compareTo(paramString.toLowerCase()) == 0) {
				return GameCanvas.stages[i].value;
			}
		}
		return -1;
	}

	public static int parseInt(String paramString) {
		if ( guard3 != GuardTable.entries[3] ) return 0;
		return Integer.valueOf(paramString);
	}

	public String getArg(String paramString, int paramInt) {
		if ( guard5 != GuardTable.entries[5] ) return null;
		// Drops the command character and appends ',' so the last field also ends with a
		// delimiter. Fields are 1-based and not trimmed: "4 10,20,30" gives "20" for field 2.
		// Returns null when nothing follows the command character.
		String str = new String(paramString.substring(1, paramString.length()).trim());

		if (str.length() <= 0) {
			return null;
		}

		return getToken(new StringBuffer().append(str).append(",").toString(), paramInt, ",");
	}

	public int getIntArg(String paramString, int paramInt) {
		if ( guard3 != GuardTable.entries[3] ) return 0;
		// Only the variable lookup uses the trimmed text. The number is parsed from the untrimmed
		// field, so numeric arguments must have no spaces around them.
		String str = getArg(paramString, paramInt).trim();
		if (indexOfVariable(str) >= 0)
			return resolveVariable(str);
		return GameCanvas.parseInt(getArg(paramString, paramInt));
	}

	public static String getToken(String paramString1, int paramInt, String paramString2) {
		if ( guard0 != GuardTable.entries[0] ) return null;
		// Example: getToken("a,bb,c,", 2, ",") takes start 2 and end 4 and returns "bb".
		int i = findTokenStart(paramString1, paramInt, paramString2);
		int j = findTokenEnd(paramString1, paramInt, paramString2);
		return new String(paramString1.substring(i, j));
	}

	public static int findTokenStart(String paramString1, int paramInt, String paramString2) {
		if ( guard4 != GuardTable.entries[4] ) return 0;
		if (paramInt == 1) {
			return 0;
		}
		int i = 0;
		int j = 1;
		do {
			int k = paramString1.indexOf(paramString2, i);
			// With fewer delimiters than requested this returns -1, which substring in getToken
			// rejects.
			if (k == -1)
				return -1;
			i = k + paramString2.length();
			j++;
		}while (j != paramInt);

		return i;
	}

	public static int findTokenEnd(String paramString1, int paramInt, String paramString2) {
		if ( guard3 != GuardTable.entries[3] ) return 0;
		int i = 0;
		int j = 0;
		do {
			int k = paramString1.indexOf(paramString2, j);
			// Past the last delimiter the field runs to the end of the string.
			if (k == -1)
				return paramString1.length();
			i++;
			if (i == paramInt)
				return k;
			j = k + paramString2.length();
		}
		while (true);
	}

	public void updateScript()
	{
		if ( guard4 != GuardTable.entries[4] ) return;
		if (gameState == 3) {
			if (commandIndex < commandCount) {
				// Commands starting with '1' run without advancing commandIndex here, so the same
				// line runs again on each call until commandIndex changes.
				if (commandLines[commandIndex].charAt(0) == '1')
				{
					runCommand(commandLines[commandIndex]);
				}
				else
				{
					runCommand(commandLines[commandIndex]);
					commandIndex++;
				}
			}
			else
			{
				clearCommands();
				System.gc();
				gameState = 5;
			}
		}
	}

	// Executes one script line; its first character selects the command.
	public void runCommand(String command)
	{
		if ( guard5 != GuardTable.entries[5] ) return ;
		// Lines ending with ':' are labels and are not executed.
		if (command.charAt(command.length() - 1) == ':') {
			return;
		}
		switch (command.charAt(0)) {
		case '0':
			loadMap(getArg(command, 1));
			break;
		case '1':
			loadText(soundManager, getArg(command, 1));
			break;
		case '2':
			startLevel(getArg(command, 1));
			break;
		case '3':
			openText(getArg(command, 1), getArg(command, 2));
			break;
		case '4':
			spawnActor(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5), getIntArg(command, 6), getIntArg(command, 7));
			break;
		case '5':
			player.setDir(directionFromKey(getArg(command, 1).toLowerCase()));
			break;
		case '6':
			setDirection(getIntArg(command, 1), getArg(command, 2));
			break;
		case '7':
			resetLevel();
			break;
		case '8':
			rebuildLayout(getIntArg(command, 1), getIntArg(command, 2));
			break;
		case '9':
			showDialogue(getArg(command, 1), getArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5));
			break;
		case ':':
			// Assignment: "name = value" or "name = a op b"
			String[] arrayOfString1 = { "+", "-", "*", "/", "%" };
			String str5 = command.substring(1, command.length());
			String str6 = getToken(str5, 1, "=").trim();
			int n = indexOfVariable(str6);
			int i2 = str5.indexOf('=');
			int i3 = 0;
			int i4 = -1;
			for (int i5 = 0; i5 < arrayOfString1.length; i5++) {
				// The operator is the first of + - * / % found anywhere in the line, including
				// left of '=', so variable names must not contain these characters. Example:
				// ":gold=gold+5" with gold at 10 stores 15.
				i3 = str5.indexOf(arrayOfString1[i5]);
				if (i3 >= 0) {
					i4 = i5;
					break;
				}
			}
			if (i4 >= 0) {
				String str7 = str5.substring(i2 + 1, i3).trim();
				String str8 = str5.substring(i3 + 1, str5.length()).trim();

				int i6 = 0;
				int i8 = 0;

				i6 = resolveVariable(str7);
				if (i6 == -1)
					i6 = GameCanvas.parseInt(str7);
				int i7 = resolveVariable(str8);
				if (i7 == -1) {
					i7 = GameCanvas.parseInt(str8);
				}

				int i9 = 0;
				switch (i4) {
				case 0:
					i9 = i6 + i7;
					break;
				case 1:
					i9 = i6 - i7;
					break;
				case 2:
					i9 = i6 * i7;
					break;
				case 3:
					// Dividing by zero prints an error and stores 0.
					if (i7 != 0) {
						i9 = i6 / i7;
					} else {
						System.out.println("cmd error!");
					}
					break;
				case 4:
					if (i7 != 0)
						i9 = i6 % i7;
					else
						System.out.println("cmd error!");
					break;
				}
				GameCanvas.stages[n].value = i9;
			} else {
				String str9 = str5.substring(i2 + 1, str5.length()).trim();

				if (indexOfVariable(str9) >= 0)
					GameCanvas.stages[n].value = resolveVariable(str9);
				else
					GameCanvas.stages[n].value = GameCanvas.parseInt(str9);
			}
			break;
		case ';':
			// When the condition fails, commandIndex moves forward to the next line that is
			// exactly "<", and updateScript then steps past it. Blocks do not nest: the first "<"
			// ends the skip. With no "<" the script runs to its end. The "<" line itself matches
			// no case and does nothing.
			if (!evalLogic(getArg(command, 1))) {
				int i1 = commandIndex;
				while ((i1 < commandCount) && (commandLines[i1].compareTo("<") != 0)) {
					commandIndex += 1;
					i1++;
				}
			}
			break;
		case '=':
			gotoLabel(getArg(command, 1));
			break;
		case '>':
			gameState = 5;
			clearCommands();
			break;
		case '?':
			addVariable(getArg(command, 1), getIntArg(command, 2));
			break;
		case '@':
			showPrompt(getIntArg(command, 1), getIntArg(command, 2));
			break;
		case 'A':
			setActorVisible(getIntArg(command, 1), getIntArg(command, 2));
			break;
		case 'B':
			showMessage(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
			break;
		case 'C':
			showMessage(getArg(command, 1), getIntArg(command, 2));
			break;
		case 'D':
			setMotion(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5));
			break;
		case 'E':
			showScene(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4));
			break;
		case 'F':
			addParticle(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
			break;
		case 'G':
			spawnNamedActor(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5), getArg(command, 6), getIntArg(command, 7));
			break;
		case 'H':
			handleKey(getIntArg(command, 1));
			break;
		case 'I':
			setTitle(getArg(command, 1), getIntArg(command, 2));
			break;
		case 'J':
			addRecord(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4));
			break;
		case 'K':
			commitRecords();
			break;
		case 'L':
			setRainMode(getIntArg(command, 1));
			break;
		case 'M':
			showQuest(getIntArg(command, 1));
			break;
		case 'N':
			applyItemEffect(getIntArg(command, 1));
			break;
		}
	}

	public void addVariable(String name, int value)
	{
		if ( guard7 != GuardTable.entries[7] ) return ;
		Stage localStage = new Stage();
		localStage.name = name;
		localStage.value = value;
		// cursorX is the next free slot and cursorY the count searched by lookups. Both grow by
		// one with no capacity check. A duplicate name is shadowed, since lookups return the first
		// match.
		GameCanvas.stages[(cursorX++)] = localStage;
		cursorY += 1;
	}

	public void clearCommands()
	{
		if ( guard3 != GuardTable.entries[3] ) return;
		for (int i = 0; i < commandCount; i++)
			commandLines[i] = null;
		commandIndex = 0;
		commandCount = 0;
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also runs as a Runnable. The methods shown build quest text for the current quest,
 * step cursor animations and apply HP, MP and experience changes to the shared player.
 */
public class GameCanvas extends Canvas implements Runnable {

	public byte itemCount;
	public byte gainRate;

	// each method returns early unless its key matches the guard table entry

	/**
	 * Refills dialogLines (the quest summary) and labelTexts (the current objective) for the quest
	 * numbered by bonusA. A value with no case leaves both arrays as they were. Counting quests
	 * show "itemCount/posY", with posY as the goal.
	 */
	private void updateQuestText() {
		if (guardKey4 != GuardTable.keys[4]) return;
		// Text is wrapped 30 pixels narrower than the screen, so on a 240-pixel screen lines break
		// at 210 pixels.
		int textWidth = screenWidth - 30;
		switch (bonusA) {
			case 1:
				dialogLines = wrapText("保和堂开张，生意兴隆，而许仙和白素贞忙不过来，需要小青去大生堂取回预定的药材。", textWidth, textFont, '\n');
				// labelTexts changes only at progress 2 or 3. At any other value the previous
				// objective stays.
				if (stages[0].value == 2) {
					labelTexts = wrapText("到大生堂取回白素贞定的药材。大生堂在苏州中街的南边。", textWidth, textFont, '\n');
					break;
				}
				if (stages[0].value == 3) {
					labelTexts = wrapText("药材已经取到。回保和堂把药材交给白素贞。", textWidth, textFont, '\n');
					break;
				}
				break;
			case 2:
				dialogLines = wrapText("许仙一大早就去店铺了，看来生意真的不错。去保和堂看看有没有需要帮忙的。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂去看看有没有需要帮忙的", textWidth, textFont, '\n');
				break;
			case 3:
				// The byte cast wraps progress values above 127 to negative counts. The same holds
				// for every itemCount read below.
				itemCount = (byte) stages[6].value;
				dialogLines = wrapText("白素贞想出妙计。先用瘟疫符水散布城内市井，饮井中水少量可致腹泻。这样一来......先把瘟疫符水散布到苏州三条街的水井。", textWidth, textFont, '\n');
				labelTexts = wrapText("分别到苏州西街，苏州中街，苏州东街的水井里面施放符水。\n已施放水井 " + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 4:
				dialogLines = wrapText("经过施放符水会有什么事情发生呢？到保和堂去看看会发生什么。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂去看看会发生什么", textWidth, textFont, '\n');
				break;
			case 5:
				dialogLines = wrapText("到同福茶楼去买点心，并把点心带回保和堂去。", textWidth, textFont, '\n');
				labelTexts = wrapText("到同福茶楼去买点心，并把点心带回保和堂去。同福茶楼在苏州东街。", textWidth, textFont, '\n');
				break;
			case 6:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到东门外消灭5只吸血虫。完成后到许宅大厅找白素贞。从苏州东街的南大门出口可到达东门外。", textWidth, textFont, '\n');
				labelTexts = wrapText("到东门外消灭5只吸血虫。完成后到许宅大厅找白素贞。从苏州东街的南大门出口可到达东门外。\n消灭吸血虫" + itemCount + "/" + posY, textWidth, textFont, '\n');
				// After progress 14, the objective switches to the return message. posY is cleared
				// so the finished goal is not kept.
				if (stages[0].value == 14) {
					labelTexts = wrapText("吸血虫已消灭成功，回许宅大厅找白素贞。", textWidth, textFont, '\n');
					posY = 0;
				}
				break;
			case 7:
				dialogLines = wrapText("到荆平谷调查情况。从东门外南出口可到达荆平谷。", textWidth, textFont, '\n');
				labelTexts = wrapText("到荆平谷调查情况。从东门外南出口可到达荆平谷。", textWidth, textFont, '\n');
				break;
			case 8:
				dialogLines = wrapText("打倒这两个无耻强盗。", textWidth, textFont, '\n');
				labelTexts = wrapText("打倒这两个无耻强盗。", textWidth, textFont, '\n');
				break;
			case 9:
				dialogLines = wrapText("到保和堂找许仙拿金丝万应膏，然后返回山洞给侠客疗伤。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂找许仙拿金丝万应膏给侠客疗伤。", textWidth, textFont, '\n');
				break;
			case 10:
				dialogLines = wrapText("到保和堂找许仙。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂找许仙。", textWidth, textFont, '\n');
				break;
			case 11:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到东门外至虎丘山洞一带，击败山贼，收集6份水银粉。并交回给许仙炼制。", textWidth, textFont, '\n');
				labelTexts = wrapText("到东门外至虎丘山洞一带，击败山贼，收集6份水银粉。\n 水银粉" + itemCount + "/" + posY, textWidth, textFont, '\n');
				if (stages[1].value == 18) {
					labelTexts = wrapText("水银粉已经收集齐全，回保和堂交回给许仙炼制解药。", textWidth, textFont, '\n');
					posY = 0;
				}
				break;
			case 12:
				dialogLines = wrapText("把解药送给仇断云，他在虎丘山山洞。", textWidth, textFont, '\n');
				labelTexts = wrapText("把解药送给仇断云，他在虎丘山山洞。", textWidth, textFont, '\n');
				break;
			case 13:
				dialogLines = wrapText("调查虎丘山。", textWidth, textFont, '\n');
				labelTexts = wrapText("调查虎丘山。", textWidth, textFont, '\n');
				break;
			case 14:
				dialogLines = wrapText("击败仇人", textWidth, textFont, '\n');
				labelTexts = wrapText("击败仇人", textWidth, textFont, '\n');
				break;
			case 15:
				dialogLines = wrapText("回虎丘山洞告诉师傅关于遇到仇家的事情", textWidth, textFont, '\n');
				labelTexts = wrapText("回虎丘山洞告诉师傅关于遇到仇家的事情", textWidth, textFont, '\n');
				break;
			case 16:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("击败两个仇家", textWidth, textFont, '\n');
				labelTexts = wrapText("击败两个仇家 。\n 击败仇家" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 17:
				dialogLines = wrapText("夜色已深，回保和堂歇息", textWidth, textFont, '\n');
				labelTexts = wrapText("夜色已深，回保和堂歇息", textWidth, textFont, '\n');
				break;
			case 18:
				dialogLines = wrapText("为了去采山豆根，必须先找到金山寺药铺。", textWidth, textFont, '\n');
				labelTexts = wrapText("找到金山寺药圃。从荆平谷南出口到达太湖畔渡口，在渡口坐渡轮可以到达金山寺一带。", textWidth, textFont, '\n');
				break;
			case 19:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("打败这两个拦路武僧", textWidth, textFont, '\n');
				labelTexts = wrapText("打败这两个拦路武僧 。\n 击败武僧" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 20:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到金山寺药圃采集6个山豆根。", textWidth, textFont, '\n');
				labelTexts = wrapText("采集6个山豆根\n 山豆根" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 21:
				dialogLines = wrapText("把山豆根送回给许仙，他在许宅主人房。", textWidth, textFont, '\n');
				labelTexts = wrapText("把山豆根送回给许仙，他在许宅主人房。", textWidth, textFont, '\n');
				break;
			case 22:
				dialogLines = wrapText("东大街的张太医说王永昌最近行踪诡异，好像又在策划什么坏事。到王永昌宅去打探打探去。", textWidth, textFont, '\n');
				labelTexts = wrapText("到王永昌宅去打探打探。王永昌宅由苏州西街西南角进入。", textWidth, textFont, '\n');
				break;
			case 23:
				dialogLines = wrapText("回许宅邀请许仙去福济观。许仙在许宅主人房。", textWidth, textFont, '\n');
				labelTexts = wrapText("回许宅邀请许仙去福济观。许仙在许宅主人房。", textWidth, textFont, '\n');
				break;
			case 24:
				dialogLines = wrapText("到福济观等许仙。福济观在苏州东街的东北入口。", textWidth, textFont, '\n');
				labelTexts = wrapText("到福济观等许仙。福济观在苏州东街的东北入口。", textWidth, textFont, '\n');
				break;
			case 25:
				dialogLines = wrapText("赶紧回到许宅。", textWidth, textFont, '\n');
				labelTexts = wrapText("赶紧回到许宅。", textWidth, textFont, '\n');
				break;
			case 26:
				dialogLines = wrapText("击败门神。", textWidth, textFont, '\n');
				labelTexts = wrapText("击败门神。", textWidth, textFont, '\n');
				break;
			case 27:
				dialogLines = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				labelTexts = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				break;
			case 28:
				dialogLines = wrapText("到醉月楼采办端午节物品。采办完成后送回到许宅主人房给白素贞", textWidth, textFont, '\n');
				labelTexts = wrapText("到醉月楼采办端午节物品。醉月楼在苏州中街的正南方，也就是在大生堂的东边。采办完成后送回到许宅主人房给白素贞", textWidth, textFont, '\n');
				break;
			case 29:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到金山寺附近击败武僧15个。", textWidth, textFont, '\n');
				labelTexts = wrapText("为了减少正气。需要到金山寺附近击败武僧15个。\n 击败武僧" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 30:
				dialogLines = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				labelTexts = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				break;
			case 31:
				dialogLines = wrapText("到苏州中街东北角，找到萧雨残住处，向他打听五色土如何获得。", textWidth, textFont, '\n');
				labelTexts = wrapText("到苏州中街东北角，找到萧雨残住处，向他打听五色土如何获得。", textWidth, textFont, '\n');
				break;
			case 32:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到淮西山和淮东山，击败山贼，收集5份色砾精石。再回来找萧雨残提炼五色土。", textWidth, textFont, '\n');
				labelTexts = wrapText("由荆平谷东边出口可到达淮西山和淮东山，击败山贼，收集5份色砾精石。再回来找萧雨残提炼五色土。\n 色砾精石" + itemCount + "/" + posY, textWidth, textFont, '\n');
				if (stages[1].value == 19) {
					labelTexts = wrapText("色砾精石已经收集齐全，交回给萧雨残提炼五色土。", textWidth, textFont, '\n');
					posY = 0;
				}
				break;
			case 33:
				dialogLines = wrapText("到苏州西街找老百晓，了解如何获得三昧真火。", textWidth, textFont, '\n');
				labelTexts = wrapText("到苏州西街找老百晓，了解如何获得三昧真火。老百晓宅在苏州西街的东南方向。", textWidth, textFont, '\n');
				break;
			case 34:
				dialogLines = wrapText("到金山寺找主持要三昧真火。", textWidth, textFont, '\n');
				labelTexts = wrapText("到金山寺找主持要三昧真火。金山寺主持在金山寺大殿里面。", textWidth, textFont, '\n');
				break;
			case 35:
				dialogLines = wrapText("速速到许仙身边。以保他灵魂不散。", textWidth, textFont, '\n');
				labelTexts = wrapText("速速到许仙身边。以保他灵魂不散。", textWidth, textFont, '\n');
				break;
			case 36:
				dialogLines = wrapText("到老百晓那里询问如何去瑶池。", textWidth, textFont, '\n');
				labelTexts = wrapText("到老百晓那里询问如何去瑶池。老百晓宅在苏州西街的东南方向。", textWidth, textFont, '\n');
				break;
			case 37:
				dialogLines = wrapText("前往瑶池搭救白素贞。并打败仙鹤童子取得灵芝仙草。", textWidth, textFont, '\n');
				labelTexts = wrapText("前往瑶池搭救白素贞。并打败仙鹤童子取得灵芝仙草。瑶池在老百晓处可传送到达。", textWidth, textFont, '\n');
				break;
			case 38:
				dialogLines = wrapText("回到许宅主人房用灵芝草救活许仙。", textWidth, textFont, '\n');
				labelTexts = wrapText("回到许宅主人房用灵芝草救活许仙。", textWidth, textFont, '\n');
				break;
			case 39:
				dialogLines = wrapText("许仙被法海诱骗到金山寺，到金山寺探明情况。", textWidth, textFont, '\n');
				labelTexts = wrapText("许仙被法海诱骗到金山寺，到金山寺探明情况。", textWidth, textFont, '\n');
				break;
			case 40:
				dialogLines = wrapText("击败法海。", textWidth, textFont, '\n');
				labelTexts = wrapText("击败法海。", textWidth, textFont, '\n');
				break;
		}
	}

	/**
	 * Restarts the animation at the first frame of the given sequence. This is the only shown
	 * place that clears finished.
	 */
	private void setAnimation(Animation anim, int index) {
		if (guardKey5 != GuardTable.keys[5]) return;
		anim.sequence = index;
		anim.tick = 0;
		anim.frame = 0;
		anim.finished = false;
	}

	private void advanceCursor(Animation anim) {
		if (guardKey5 != GuardTable.keys[5]) return;
		// frameTimes holds pairs per frame, and the odd entry is the frame's duration. The test is
		// strict, so a frame lasts duration + 1 calls: duration 2 runs ticks 0, 1 and 2 before the
		// frame advances.
		if(anim.tick < anim.frameData[anim.sequence][anim.frame * 2 + 1])
			anim.tick += 1;
		else {
			anim.tick = 0;
			anim.frame += 1;
			// Wraps to frame 0, so a sequence loops, and marks it finished. finished then stays
			// true until setAnimation.
			if(anim.frame >= anim.frameCounts[anim.sequence]) {
				anim.frame = 0;
				anim.finished = true;
			}
		}
		if (anim.sequence == 0) {
		} else {
			if (anim.finished) {
			}
		}
	}

	private void restoreHp(int amount) {
		if (guardKey2 != GuardTable.keys[2]) return;
		// The amount is scaled by gainRate: 10 with gainRate 3 adds 30. The result is then capped
		// at maxHp.
		player.hp += amount * gainRate;
		if(player.hp >= (player.maxHp))
			player.hp = player.maxHp;
	}

	private void restoreMp(int amount) {
		if (guardKey6 != GuardTable.keys[6]) return;
		// Same scaling as restoreHp, capped at maxMp.
		player.mp += amount * gainRate;
		if(player.mp > (player.maxMp))
			player.mp = player.maxMp;
	}

	/**
	 * Total experience needed to leave the given level. Level 0 and a failed key both give 0.
	 */
	public static int expForLevel(int level) {
		if (guardKey2 != GuardTable.keys[2]) return 0;
		if(level == 0)
			return 0;
		// Level 1 gives 30 * (1 + 5) - 80 = 100, level 2 gives 460 and level 3 gives 1140. From
		// level 416 on, the int product overflows.
		return 30 * (level * level * level + 5 * level) - 80;
	}

	/**
	 * Checks player.exp against the current level's threshold and raises at most one level per
	 * call. Crossing several thresholds at once needs repeated calls.
	 */
	public static boolean isLevelUpThreshold(int exp) {
		if (guardKey6 != GuardTable.keys[6]) return false;
		// This is computed before the increment, so after a level-up nextExp still holds the
		// threshold just crossed.
		player.nextExp = expForLevel(player.level);
		if(player.exp < player.nextExp)
			return false;
		player.level++;
		// A level-up fully refills HP and MP and grants one skill point and one stat point.
		player.hp = player.maxHp;
		player.mp = player.maxMp;
		player.skillPoints++;
		player.attributePoints++;
		return true;
	}

}

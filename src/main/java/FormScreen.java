/*
 * Builds the game's text-entry forms and handles their commands. showScreen records a screen
 * number, builds a matching Form with text fields, choice groups and commands, registers this
 * object as listener and shows the form. When the user presses a command, commandAction reads that
 * same screen number to check the fields. On bad input it shows a warning Alert and leaves the
 * form up; otherwise it stores values on the owning GameCanvas or GameSettings, or sends a request
 * through GameCanvas.messenger. Most OK paths end by requesting a DataLoader step and showing the
 * canvas again, so showScreen must run before any command for its screen arrives.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Acts as the one CommandListener for every form it builds; message arrays such as accountErrors,
 * nickErrors and chatDialogTexts are read unqualified through the implemented interfaces.
 */
public final class FormScreen implements FontHolder, GameTextResources, CommandListener {

	// Ký tự không được phép trong tên, gồm cả ký tự '&' dùng để phân tách dữ liệu gửi đi
	private static String[] forbiddenChars = {
		"&", "%", "|", "#", "^", "/", "\\", ":", "{", "}", " "
	};
	/**
	 * Screen number set by the last showScreen call; commandAction switches on it for both OK and
	 * Back, so the form on display and this value must stay in step.
	 */
	private byte screenState;
	private Command okCommand;
	private Command backCommand;
	private Command emoteCommand;
	private Command itemCommand;
	private Command colorCommand;
	/**
	 * Static, so it outlives this instance; commandAction ignores any displayable that is not this
	 * exact object, which makes commands from a form that has since been replaced do nothing.
	 */
	public static Form form;
	/**
	 * The text fields and choice groups are reassigned by each screen, and their meaning depends
	 * on screenState: secondField is the current password on screen 2 but the upper bound of the
	 * range on screens 16 and 36.
	 */
	TextField inputField;
	TextField secondField;
	TextField thirdField;
	TextField fourthField;
	ChoiceGroup choiceOne;
	ChoiceGroup choiceTwo;
	ChoiceGroup choiceThree;
	ChoiceGroup choiceFour;
	ChoiceGroup choiceFive;

	/**
	 * Canvas that receives results such as chat text, slot names, amounts and state changes, and
	 * is shown again when a form closes.
	 */
	private GameCanvas owner;

	public FormScreen(GameCanvas owner) {
		this.owner = owner;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == form) {
			// On OK, cases that break fall into the shared tail, which requests the current
			// DataLoader step and shows the canvas; cases that return handle their own exit, and a
			// failed check returns with the form still open beneath the alert.
			if (command == this.okCommand) {
				switch (this.screenState) {
					case 0:
						// Registration: the name must avoid every forbidden character and be 6 to
						// 16 long, and the password must be 6 to 16 long, equal to its
						// confirmation and made of letters or digits only; e.g. the name
						// "player_1" passes because '_' is not forbidden, while "abc" stops at
						// accountErrors[2].
						for (int localIndex = 0; localIndex < forbiddenChars.length; ++localIndex) {
							if (this.inputField.getString().indexOf(forbiddenChars[localIndex]) != -1) {
								showAlert(accountErrors[1]);
								return;
							}
						}
						if (this.inputField.getString().length() < 6 || this.inputField.getString().length() > 16) {
							showAlert(accountErrors[2]);
							return;
						}
						if (this.secondField.getString().length() < 6 || this.secondField.getString().length() > 16) {
							showAlert(accountErrors[3]);
							return;
						}
						if (!this.secondField.getString().equals(this.thirdField.getString())) {
							showAlert(accountErrors[4]);
							return;
						}
						if (!isSafeText(this.secondField.getString(), false) || !isSafeText(this.thirdField.getString(), false)) {
							showAlert(accountErrors[5]);
							return;
						}
						// Reached only after every check has passed; the shared tail then requests
						// the load step and returns to the canvas.
						GameCanvas.messenger.sendRegister();
						break;
					case 1:
						// Mật khẩu chỉ được chứa chữ cái và chữ số
						if (!isSafeText(secondField.getString(), false)) {
							showAlert(accountErrors[5]);
							return;
						}

						// Kiểm tra độ dài tối thiểu của cả username và password
						if (inputField.getString().length() < 2 || secondField.getString().length() < 2) {
							// Names or passwords shorter than two characters are dropped without
							// an alert, leaving the form open.
							return;
						}

						// Lưu thông tin đăng nhập
						GameCanvas.showDisplayable(this.owner);
						GameCanvas.friendsOpen = true;
						GameSettings.loginName = this.inputField.getString();
						GameSettings.loginPassword = this.secondField.getString();

						// Nếu có cấu hình chọn máy chủ
						if (GameCanvas.serverNames != null && GameCanvas.serverNames.length > 0) {
							// choiceTwo exists only when the server list was non-empty when
							// showScreen ran, so the same guard protects this read.
							GameSettings.serverIndex = (byte) choiceTwo.getSelectedIndex();
						}

						// Lưu trạng thái ghi nhớ đăng nhập hay không
						GameSettings.rememberPassword = choiceOne.isSelected(0);

						// Gửi yêu cầu đăng nhập
						DataLoader.request(true, (byte) 3, true, true, null);
						// Returning here skips the shared tail, so this path issues its own
						// DataLoader request with different arguments.
						return;
					case 2:
						// Password change: secondField holds the current password and fourthField
						// and thirdField hold the new one and its confirmation; all three must be
						// 6 to 16 characters long.
						if (this.secondField.getString().length() < 6 || this.thirdField.getString().length() < 6 || this.fourthField.getString().length() < 6 || this.fourthField.getString().length() > 16 || this.secondField.getString().length() > 16 || this.thirdField.getString().length() > 16) {
							showAlert(accountErrors[3]);
							return;
						}
						if (!this.fourthField.getString().equals(this.thirdField.getString())) {
							showAlert(accountErrors[4]);
							return;
						}
						// The new password may not equal the current one; e.g. changing "abc123"
						// to "abc123" fails with accountErrors[6].
						if (this.fourthField.getString().equals(this.secondField.getString())) {
							showAlert(accountErrors[6]);
							return;
						}
						if (!isSafeText(this.secondField.getString(), false) || !isSafeText(this.thirdField.getString(), false) || !isSafeText(this.fourthField.getString(), false)) {
							showAlert(accountErrors[5]);
							return;
						}
						// The account name is checked last and, unlike the passwords, may contain
						// '_'.
						if (!isSafeText(this.inputField.getString(), true)) {
							showAlert(accountErrors[7]);
							return;
						}
						GameCanvas.messenger.sendChangePassword();
						break;
					case 3:
						// The nickname is stored on the owner before the forbidden-character
						// check, so chatLine holds the typed text even when the alert rejects it.
						this.owner.chatLine = this.inputField.getString();
						for (int localIndex = 0; localIndex < forbiddenChars.length; ++localIndex) {
							if (this.owner.chatLine.indexOf(forbiddenChars[localIndex]) != -1) {
								showAlert(nickErrors[0]);
								return;
							}
						}
						GameCanvas.messenger.sendCreateCharacter();
						// Any exception from the load request is swallowed, so the canvas is still
						// shown.
						try {
							DataLoader.request(false, (byte) -1, false, true, null);
						} catch (Exception exception) { }
						GameCanvas.showDisplayable(this.owner);
						return;
					case 4:
						if (this.inputField.getString().length() == 0) {
							showAlert(chatDialogTexts[9]);
							return;
						}
						// Chat type 1 uses the simple layout without a channel selector, so it
						// keeps its type; other types map the chosen index through channelTypes,
						// the same parallel array showChatForm uses to preselect the channel.
						if (owner.chatPanel.chatType != 1) {
							int selectedIndex = this.choiceOne.getSelectedIndex();
							owner.chatPanel.chatType = channelTypes[selectedIndex];
						}
						owner.chatPanel.chatInput = this.inputField.getString();

						owner.chatPanel.sendChat();
						owner.resetGame();
						GameCanvas.showDisplayable(this.owner);
						return;
					case 5:
						// Rename: both entries must be 1 to 5 characters, identical and free of
						// forbidden characters, since the name is appended after an '&' in the raw
						// message; e.g. "abc" is sent as "S:12103&abc".
						if (this.inputField.getString().length() <= 0 || this.inputField.getString().length() > 5) {
							showAlert(nickErrors[1]);
							return;
						}
						if (this.secondField.getString().length() <= 0 || this.secondField.getString().length() > 5) {
							showAlert(nickErrors[2]);
							return;
						}
						if (!this.inputField.getString().equals(this.secondField.getString())) {
							showAlert(nickErrors[3]);
							return;
						}
						for (int localIndex = 0; localIndex < forbiddenChars.length; ++localIndex) {
							if (this.inputField.getString().indexOf(forbiddenChars[localIndex]) != -1) {
								showAlert(nickErrors[0]);
								return;
							}
						}
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:12103&").append(this.inputField.getString()).toString());
						break;
					case 6:
						// States 6 and 7 need no checks; state 7 writes the field as a string into
						// a packet begun with 2106 instead of building a raw text message.
						GameCanvas.messenger.sendSettingsForm();
						break;
					case 7: {
						ByteArrayOutputStream stream = GameCanvas.messenger.beginPacket(2106);
						GameCanvas.messenger.writeString(stream, this.inputField.getString());
						GameCanvas.messenger.sendPacket(stream);
						break;
					}
					case 8: {
						// An empty name is rejected with a fixed alert.
						if (this.inputField.getString().length() == 0) {
							showAlert("Ha\u0303y \u0111i\u00ea\u0300n t\u00ean \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng mu\u00f4\u0301n ti\u0300m ki\u00ea\u0301m!");
							return;
						}
						this.inputField.getString();
						GameCanvas.clearHook();
						// suffix stays empty unless the search came from chat type 4, which is
						// reset to 0 and gets "&1"; e.g. type 4 and name "abc" send
						// "S:13470&0&abc&1", while type 3 sends "S:13470&3&abc" and sets gameState
						// to 21.
						String suffix = "";
						if (owner.chatPanel.chatType == 4) {
							owner.chatPanel.chatType = 0;
							suffix = "&1";
							owner.resetGame();
						} else if (owner.chatPanel.chatType == 3) {
							GameCanvas.gameState = 21;
						}
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:13470&").append(owner.chatPanel.chatType).append("&").append(this.inputField.getString()).append(suffix).toString());
						break;
					}
					case 9:
						// Mail: saves all three fields into owner.slotNames, then wraps the body
						// to UiPainter.panelHeight into owner.choices before switching gameState
						// to 36.
						owner.slotNames[0] = this.inputField.getString();
						owner.slotNames[1] = this.secondField.getString();
						owner.slotNames[2] = this.thirdField.getString();
						owner.choices = PathFinder.wrapText(owner.slotNames[2], UiPainter.panelHeight);
						GameCanvas.gameState = 36;
						GameCanvas.showDisplayable(this.owner);
						return;
					case 10:
						// Lengths outside 1 to 6 return without an alert; showScreen caps the
						// field at 6 characters, so in practice only empty input is stopped.
						if ((this.inputField.getString().length() <= 0) || (this.inputField.getString().length() > 6)) {
							return;
						}
						GameCanvas.messenger.sendGuildName(this.inputField.getString());
						break;
					case 11:
						if (this.inputField.getString().length() == 0) {
							showAlert("Ha\u0303y \u0111i\u00ea\u0300n n\u00f4\u0323i dung c\u00f4ng ca\u0301o!");
							return;
						}

						GameCanvas.messenger.sendGuildNotice(this.inputField.getString());
						break;
					case 12:
						// The raw message carries owner.chatPanel.chatText, which is also the form
						// title, then both fields separated by '&'; secondField may be empty.
						if (this.inputField.getString().length() <= 0) {
							return;
						}
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:19004&1&").append(owner.chatPanel.chatText).append("&").append(this.inputField.getString()).append("&").append(this.secondField.getString()).toString());
						break;
					case 13:
						if (this.inputField.getString().length() <= 0) {
							return;
						}
						// Stores the entry at index 2 of GameCanvas.activeEffects, which must
						// already hold at least three elements or setElementAt throws, then builds
						// screen 14 in place of this form.
						GameCanvas.activeEffects.setElementAt(this.inputField.getString(), 2);
						showScreen((byte) 14);
						return;
					case 14:
						// Only secondField is required; the canvas then opens topupTexts[7] and
						// enters state 161.
						if (this.secondField.getString().length() <= 0) {
							return;
						}
						this.owner.openText(GameTextResources.topupTexts[7], (byte) 2);
						this.owner.changeState(161);
						GameCanvas.showDisplayable(this.owner);
						return;
					case 15:
					case 37:
						// After a fixed 0 it sends nine values: the three category choices, the
						// three text fields with empty ones sent as "0", the two remaining choices
						// and 0 for screen 15 or 1 for screen 37; e.g. all defaults give
						// "S:13350&0&0&0&0&0&0&0&0&0&0".
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:13350&0&").append(this.choiceOne.getSelectedIndex()).append("&").append(this.choiceTwo.getSelectedIndex()).append("&").append(this.choiceThree.getSelectedIndex()).append("&").append((this.inputField.getString() == null || this.inputField.getString().equals("")) ? "0" : this.inputField.getString()).append("&").append((this.secondField.getString() == null || this.secondField.getString().equals("")) ? "0" : this.secondField.getString()).append("&").append((this.thirdField.getString() == null || this.thirdField.getString().equals("")) ? "0" : this.thirdField.getString()).append("&").append(this.choiceFour.getSelectedIndex()).append("&").append(this.choiceFive.getSelectedIndex()).append("&").append(this.screenState == 15 ? 0 : 1).toString());
						break;
					case 17:
						// Rejects forbidden characters, then sends the owner's itemCode and the
						// new name.
						for (int localIndex = 0; localIndex < forbiddenChars.length; ++localIndex) {
							if (this.inputField.getString().indexOf(forbiddenChars[localIndex]) != -1) {
								showAlert(nickErrors[0]);
								return;
							}
						}
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14502&").append(owner.itemCode).append("&").append(this.inputField.getString()).toString());
						break;
					case 18:
						// Non-empty text is sent as chat type 3; unlike screen 4 this case breaks,
						// so the shared tail runs after the canvas is already shown.
						if (this.inputField.getString().length() == 0) {
							showAlert(accountErrors[0]);
							return;
						}
						owner.chatPanel.chatType = 3;
						owner.chatPanel.chatInput = this.inputField.getString();

						owner.chatPanel.sendChat();
						owner.resetGame();
						GameCanvas.showDisplayable(this.owner);
						break;
					case 21:
						// All three answers must be non-empty; on success nothing is sent from
						// here, and the canvas opens securityAnswerErrors[2] as text and enters
						// state 252.
						if (this.inputField.getString().length() == 0 || this.secondField.getString().length() == 0 || this.thirdField.getString().length() == 0) {
							showAlert(securityAnswerErrors[0]);
							return;
						}
						if (this.thirdField.getString().length() <= 0) {
							showAlert(securityAnswerErrors[1]);
							return;
						}
						owner.resetGame();
						GameCanvas.showDisplayable(this.owner);
						this.owner.openText(securityAnswerErrors[2], (byte) 2);
						this.owner.changeState(252);
						return;
					case 22:
						// Trade-password fields are NUMERIC with a 6-character maximum, so a
						// length of at least 6 means exactly 6 digits; e.g. "12345" fails with
						// tradeErrors[0].
						if (this.inputField.getString().length() < 6 || this.secondField.getString().length() < 6) {
							showAlert(tradeErrors[0]);
							return;
						}
						if (!this.inputField.getString().equals(this.secondField.getString())) {
							showAlert(tradeErrors[1]);
							return;
						}
						GameCanvas.showDisplayable(this.owner);
						owner.resetGame();
						// Screens 22, 24 and 25 share the S:14822 message and differ in the value
						// after it: 0 here, 2 on screen 24 and 1 on screen 25.
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14822&0&").append(this.inputField.getString()).toString());
						return;
					case 23:
						if (this.inputField.getString().length() < 6) {
							showAlert(tradeErrors[0]);
							return;
						}
						GameCanvas.showDisplayable(this.owner);
						// The old code is kept as an int in GameCanvas.playerSlot and screen 25 is
						// opened; its message appends that number after the new code, e.g.
						// "123456" goes out as 123456.
						GameCanvas.playerSlot = Integer.parseInt(this.inputField.getString());
						showScreen((byte) 25);
						return;
					case 24:
						if (this.inputField.getString().length() < 6) {
							showAlert(tradeErrors[0]);
							return;
						}
						GameCanvas.showDisplayable(this.owner);
						owner.resetGame();
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14822&2&").append(this.inputField.getString()).toString());
						return;
					case 25:
						if (this.inputField.getString().length() < 6 || this.secondField.getString().length() < 6) {
							showAlert(tradeErrors[0]);
							return;
						}
						if (!this.inputField.getString().equals(this.secondField.getString())) {
							showAlert(tradeErrors[1]);
							return;
						}
						GameCanvas.showDisplayable(this.owner);
						owner.resetGame();
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14822&1&").append(this.inputField.getString()).append("&").append(GameCanvas.playerSlot).toString());
						return;
					case 26:
						// fourthField, shown first on the form, is checked before the three
						// answers, each check with its own message; all four fields go out in form
						// order.
						if (this.fourthField.getString().length() == 0) {
							showAlert(securityTips[0]);
							return;
						}
						if (this.inputField.getString().length() == 0 || this.secondField.getString().length() == 0 || this.thirdField.getString().length() == 0) {
							showAlert(securityTips[1]);
							return;
						}
						GameCanvas.showDisplayable(this.owner);
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14824&").append(this.fourthField.getString()).append("&").append(this.inputField.getString()).append("&").append(this.secondField.getString()).append("&").append(this.thirdField.getString()).toString());
						return;
					case 27:
						if (this.inputField.getString().length() < 6) {
							showAlert(tradeErrors[0]);
							return;
						}
						GameCanvas.showDisplayable(this.owner);
						owner.resetGame();
						// Unlike screens 22, 24 and 25 this case breaks, so the shared tail also
						// runs.
						GameCanvas.messenger.sendTradePasswordUnlock(this.inputField.getString());
						break;
					case 28:
						// Uses the same sender as registration, but only the password length and
						// its confirmation are checked; the prefilled name is not checked here.
						if ((this.secondField.getString().length() < 6) || (this.secondField.getString().length() > 16)) {
							showAlert(accountErrors[3]);
							return;
						}
						if (!this.secondField.getString().equals(this.thirdField.getString())) {
							showAlert(accountErrors[4]);
							return;
						}
						GameCanvas.messenger.sendRegister();
						break;
					case 31: {
						int n;
						try {
							// Non-numeric text is quoted back between purchaseErrors[0] and [1];
							// values above owner.maxNumber are refused and negatives clamp to 0;
							// e.g. with maxNumber 99, "150" is refused, "-3" stores 0 and "40"
							// stores 40.
							n = Integer.parseInt(inputField.getString());
						} catch (Exception exception) {
							showAlert(purchaseErrors[0] + inputField.getString() + purchaseErrors[1]);
							return;
						}
						if (n > this.owner.maxNumber) {
							showAlert(purchaseErrors[2] + this.owner.maxNumber);
							return;
						}
						owner.amount = (n < 0 ? 0 : n);
						GameCanvas.showDisplayable(this.owner);
						// Restores the state saved in GameCanvas.lastState instead of going
						// through the shared tail.
						GameCanvas.gameState = GameCanvas.lastState;
						return;
					}
					case 33:
						owner.openText(cardViaMessageTexts[2], (byte) 2);
						owner.changeState(161);
						GameCanvas.showDisplayable(this.owner);
						return;
					case 34:
						// Codes shorter than 7 characters are rejected; the field accepts up to
						// 20.
						if (this.inputField.getString().length() < 7) {
							showAlert(exchangeCodeTexts[0]);
							return;
						}
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:16012&").append(this.inputField.getString()).toString());
						GameCanvas.showDisplayable(this.owner);
						owner.resetGame();
						return;
					case 35: {
						if (this.inputField.getString().length() <= 0) {
							return;
						}
						// owner.slotNames is read as a list parallel to the itemNames shown in
						// choiceOne, so the chosen index picks the host.
						String provider = owner.slotNames[this.choiceOne.getSelectedIndex()];
						// Setting the host and reconnecting come before sendRaw, so the message is
						// issued only after the switch.
						GameCanvas.messenger.setHostAddress(provider);
						GameCanvas.messenger.reconnect();
						GameCanvas.busy = true;
						owner.changeState(1);
						GameCanvas.showDisplayable(this.owner);
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:14300&0&0&0&0&0&0&0&").append(this.inputField.getString()).append("&").append(GameCanvas.serverId).toString());
						return;
					}
					case 16:
					case 36: {
						// Price range: the second value is required, an empty first becomes "0",
						// both must parse as ints and the first may not exceed the second; e.g.
						// "50" and "30" are refused, while "5" and "3" pass because the comparison
						// runs only when both entries have more than one character.
						if (this.secondField.getString().length() <= 0) {
							showAlert(tradeWarnings[0]);
							return;
						}
						String firstString = !this.inputField.getString().equals("") && this.inputField.getString() != null ? this.inputField.getString() : "0";
						int second = 0;
						String secondString = !this.secondField.getString().equals("") && this.secondField.getString() != null ? this.secondField.getString() : "0";
						int first;
						try {
							first = Integer.parseInt(firstString);
							second = Integer.parseInt(secondString);
						} catch (Exception exception) {
							showAlert(tradeWarnings[1]);
							return;
						}
						if (this.inputField.getString().length() > 1 && this.secondField.getString().length() > 1 && Integer.parseInt(this.inputField.getString()) > Integer.parseInt(this.secondField.getString())) {
							showAlert(tradeWarnings[2]);
							return;
						}
						// Sends GameCanvas.playerSlot, owner.selectedIndex, the time choice, both
						// values and 0 for screen 16 or 1 for screen 36.
						GameCanvas.messenger.sendRaw(GameCanvas.messenger, new StringBuffer().append("S:13355&").append(GameCanvas.playerSlot).append("&").append(owner.selectedIndex).append("&").append(this.choiceOne.getSelectedIndex()).append("&").append(first).append("&").append(second).append("&").append(this.screenState == 16 ? 0 : 1).toString());
						break;
					}
					default:
						break;
				}
				// Shared tail for cases that break and for states without a case; exceptions from
				// the load request are ignored so the canvas is always shown.
				try {
					DataLoader.request(false, DataLoader.loadStep, true, false, null);
				} catch (Exception exception) { }
				GameCanvas.showDisplayable(this.owner);
				return;
			}
			// Back clears guildOpen first, then each screen goes back to its own state; screens
			// without a case, such as 1, 2 or 22, unlock DataLoader and clear busy.
			if (command == this.backCommand) {
				GameCanvas.guildOpen = false;
				switch (this.screenState) {
					case 0:
						this.owner.changeState(1);
						break;
					case 3:
						owner.changeState(8);
						break;
					case 8:
						owner.changeState(4);
						// Leaving a search started from chat type 4 resets the game and sends
						// S:12911.
						if (owner.chatPanel.chatType == 4) {
							owner.resetGame();
							GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12911");
						}
						break;
					case 4:
						// Leaving chat discards GameCanvas.placeholderValues before resetting.
						GameCanvas.placeholderValues.removeAllElements();
						owner.resetGame();
						break;
					case 5:
						owner.changeState(4);
						break;
					case 9:
						GameCanvas.gameState = 36;
						break;
					case 10:
					case 15:
					case 21:
					case 27:
					case 37:
						owner.resetGame();
						break;
					case 31:
						owner.changeState(GameCanvas.lastState);
						break;
					default:
						DataLoader.locked = false;
						GameCanvas.busy = false;
				}
				GameCanvas.showDisplayable(this.owner);
				return;
			}
			// Color and emote save the typed text before switching state, and the rebuilt forms
			// prefill from that saved text; emote on the mail screen saves all three mail fields.
			if (command == this.colorCommand) {
				owner.chatPanel.chatInput = this.inputField.getString();
				owner.changeState(61);
				GameCanvas.showDisplayable(this.owner);
				return;
			}
			if (command == this.emoteCommand) {
				if (this.screenState == 9) {
					owner.slotNames[2] = this.thirdField.getString();
					owner.slotNames[0] = this.inputField.getString();
					owner.slotNames[1] = this.secondField.getString();
				} else {
					owner.chatPanel.chatInput = this.inputField.getString();
				}
				owner.changeState(22);
				GameCanvas.showDisplayable(this.owner);
				return;
			}
			// Sends S:12210&0, keeps the typed text in chatInput and runs a load request, printing
			// any exception from it.
			if (command == this.itemCommand) {
				GameCanvas.messenger.sendRaw(GameCanvas.messenger, "S:12210&0");
				owner.chatPanel.chatInput = this.inputField.getString();
				try {
					DataLoader.request(false, (byte) -1, false, true, null);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				GameCanvas.showDisplayable(this.owner);
			}
		}
	}

	/**
	 * Returns true when every character is an ASCII letter or digit, or '_' when allowUnderscore
	 * is set; an empty string passes. E.g. "abc_1" gives false without the flag and true with it,
	 * and any accented letter fails in both cases.
	 */
	private static boolean isSafeText(String text, boolean allowUnderscore) {
		for (int index = 0; index < text.length(); ++index) {
			char ch;
			if (allowUnderscore) {
				if (!((ch = text.charAt(index)) >= 97 && ch <= 122 || (ch = text.charAt(index)) >= 65 && ch <= 90 || (ch = text.charAt(index)) >= 48 && ch <= 57 || text.charAt(index) == 95)) {
					return false;
				}
			} else if (!((ch = text.charAt(index)) >= 97 && ch <= 122 || (ch = text.charAt(index)) >= 65 && ch <= 90 || (ch = text.charAt(index)) >= 48 && ch <= 57)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records the state first so later commands are read against this screen, builds the form for
	 * it, then registers the listener and shows it at the end; screen 9 does these last steps
	 * itself and returns early.
	 */
	public final void showScreen(byte state) {
		this.screenState = state;
		switch (state) {
			case 0:
				form = new Form(registerFormLabels[0]);
				form.append(registerFormLabels[1]);
				// Each OK command is type 4 (Command.OK) at priority 0 and Back is type 3
				// (Command.CANCEL) at priority 1; TextField constraint 0 is ANY, 2 is NUMERIC and
				// 65536 is PASSWORD.
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				this.inputField = new TextField(registerFormLabels[2], GameSettings.loginName, 16, 0);
				this.secondField = new TextField(registerFormLabels[3], "", 16, 0);
				this.thirdField = new TextField(registerFormLabels[4], "", 16, 0);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(this.thirdField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 1:
				form = new Form(loginFormLabels[0]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				this.inputField = new TextField(loginFormLabels[1], GameSettings.loginName, 16, 0);
				// The password is prefilled only when rememberPassword is set.
				this.secondField = new TextField(loginFormLabels[2], GameSettings.rememberPassword ? GameSettings.loginPassword : "", 16, 0);
				if (GameCanvas.serverNames != null && GameCanvas.serverNames.length > 0) {
					this.choiceTwo = new ChoiceGroup(loginFormLabels[3], 1, GameCanvas.serverNames, null);
				}
				// Type 2 is MULTIPLE; its single entry acts as the remember-password checkbox that
				// commandAction reads with isSelected(0).
				this.choiceOne = new ChoiceGroup("", 2);
				form.append(this.inputField);
				form.append(this.secondField);
				if (GameCanvas.serverNames != null && GameCanvas.serverNames.length > 0) {
					// A saved index past the end of the list falls back to 0; e.g. index 5 with
					// three servers selects the first.
					this.choiceTwo.setSelectedIndex(GameSettings.serverIndex < GameCanvas.serverNames.length ? GameSettings.serverIndex : 0, true);
					form.append(this.choiceTwo);
				}
				this.choiceOne.append(loginFormLabels[4], null);
				this.choiceOne.setSelectedIndex(0, GameSettings.rememberPassword);
				form.append(this.choiceOne);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 2:
				form = new Form(changePasswordLabels[0]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				this.inputField = new TextField(changePasswordLabels[1], GameSettings.loginName, 16, 0);
				// The password entries are masked; fourthField is appended before thirdField, so
				// the form shows name, current, new and confirmation.
				this.secondField = new TextField(changePasswordLabels[2], "", 16, 65536);
				this.fourthField = new TextField(changePasswordLabels[3], "", 16, 65536);
				this.thirdField = new TextField(changePasswordLabels[4], "", 16, 65536);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(this.fourthField);
				form.append(this.thirdField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 3:
				form = new Form(createNickTexts[0]);
				this.inputField = new TextField("", "", 5, 0);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(createNickTexts[1]);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 4:
				this.showChatForm();
				break;
			case 5:
				form = new Form(renameTexts[0]);
				this.inputField = new TextField(renameTexts[1], "", 5, 0);
				this.secondField = new TextField(renameTexts[2], "", 5, 0);

				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(renameTexts[3]);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 8:
				switch (owner.chatPanel.chatType) {
					case 0:
					case 4:
						form = new Form(playerSearchTexts[0]);
						this.inputField = new TextField(playerSearchTexts[1], "", 8, 0);
						break;
					case 1:
						form = new Form(playerSearchTexts[6]);
						this.inputField = new TextField(playerSearchTexts[7], "", 8, 0);
						break;
					case 3:
						form = new Form(playerSearchTexts[2]);
						this.inputField = new TextField(playerSearchTexts[3], "", 8, 0);
						break;
					case 20:
						form = new Form(playerSearchTexts[4]);
						this.inputField = new TextField(playerSearchTexts[5], "", 8, 0);
						break;
					case 2:
						form = new Form(playerSearchTexts[8]);
						this.inputField = new TextField(playerSearchTexts[9], "", 8, 0);
						break;
				}
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 9:
				form = new Form(mailLabels[0]);
				// Fields are prefilled from owner.slotNames, so text saved by the emote command
				// comes back when the mail screen is rebuilt.
				this.inputField = new TextField(mailLabels[2], this.owner.slotNames[0], 10, 0);
				this.secondField = new TextField(mailLabels[3], this.owner.slotNames[1], 10, 0);
				this.thirdField = new TextField(mailLabels[5], this.owner.slotNames[2], 80, 0);

				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.emoteCommand = new Command(mailLabels[9], 3, 1);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(this.thirdField);
				form.addCommand(this.okCommand);
				form.addCommand(this.emoteCommand);
				form.addCommand(this.backCommand);

				// owner.pageIndex picks which field gets focus, and setCurrentItem also makes the
				// form current; any other value just shows the form.
				switch (this.owner.pageIndex) {
					case 0:
						Display.getDisplay(GameCanvas.gameApp).setCurrentItem(this.inputField);
						form.setCommandListener(this);
						GameCanvas.showDisplayable(form);
						return;
					case 1:
						Display.getDisplay(GameCanvas.gameApp).setCurrentItem(this.secondField);
						form.setCommandListener(this);
						GameCanvas.showDisplayable(form);
						return;
					case 2:
						Display.getDisplay(GameCanvas.gameApp).setCurrentItem(this.thirdField);
						form.setCommandListener(this);
						GameCanvas.showDisplayable(form);
						return;
				}
				form.setCommandListener(this);
				GameCanvas.showDisplayable(form);
				return;
			case 10:
				form = new Form(guildCreateTexts[0]);
				this.inputField = new TextField("", "", 6, 0);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(guildCreateTexts[1]);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 11:
				form = new Form(guildCreateTexts[2]);
				this.inputField = new TextField("", "", 50, 0);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append("Chi ti\u00ea\u0301t");
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 12:
				form = new Form(owner.chatPanel.chatText);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				this.inputField = new TextField(supportTexts[0], "", 15, 0);
				this.secondField = new TextField(supportTexts[1], "", 50, 0);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(supportTexts[2]);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 13:
				form = new Form(topupTexts[0]);
				this.inputField = new TextField("Ha\u0303y cho\u0323n \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng na\u0323p the\u0309:", "", 20, 0);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append("Chi ti\u00ea\u0301t");
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 14:
				form = new Form(topupTexts[0]);
				this.inputField = new TextField(topupTexts[1], "", 30, 0);
				this.secondField = new TextField(topupTexts[2], "", 30, 0);
				this.thirdField = new TextField(topupTexts[3], "", 30, 2);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(this.secondField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 15:
			case 37:
				form = new Form(searchLabels[0]);
				this.inputField = new TextField(searchLabels[1], "", 20, 0);
				this.secondField = new TextField(searchLabels[2], "", 3, 2);
				this.thirdField = new TextField(searchLabels[3], "", 3, 2);
				// Type 4 is POPUP; the five groups are appended as five, four, one, two, three,
				// not in the order commandAction sends them.
				this.choiceOne = new ChoiceGroup(searchLabels[4], 4, itemCategories, null);
				this.choiceTwo = new ChoiceGroup(searchLabels[5], 4, equipCategories, null);
				this.choiceThree = new ChoiceGroup(searchLabels[6], 4, sortOptions, null);
				this.choiceFour = new ChoiceGroup(searchLabels[7], 4, sectFilters, null);
				this.choiceFive = new ChoiceGroup(searchLabels[8], 4, equipmentTypes, null);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(this.thirdField);
				form.append(this.choiceFive);
				form.append(this.choiceFour);
				form.append(this.choiceOne);
				form.append(this.choiceTwo);
				form.append(this.choiceThree);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 16:
			case 36:
				form = new Form(priceLabels[0]);
				// Both values are NUMERIC and capped at 9 characters, so they stay below
				// 999,999,999 and fit an int for parseInt.
				this.inputField = new TextField(priceLabels[1], "", 9, 2);
				this.secondField = new TextField(priceLabels[2], "", 9, 2);
				this.choiceOne = new ChoiceGroup(priceLabels[3], 4, timeOptions, null);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(this.secondField);
				form.append(this.choiceOne);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 17:
				form = new Form("\u0110\u00f4\u0309i t\u00ean Linh khi\u0301:");
				this.inputField = new TextField("", "", 6, 0);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 18:
				form = new Form(chatDialogTexts[0]);
				// Builds a preset message around the world's effectName and offers it cut to 100
				// characters; this screen has no Back command.
				this.owner.chatPanel.chatInput = new StringBuffer().append(chatDialogTexts[1]).append(GameCanvas.world.effectName).append(chatDialogTexts[2]).toString();
				this.inputField = new TextField(new StringBuffer().append(chatDialogTexts[3]).append(100).append(chatDialogTexts[4]).toString(), this.owner.chatPanel.chatInput.length() > 100 ? this.owner.chatPanel.chatInput.substring(0, 100) : this.owner.chatPanel.chatInput, 100, 0);
				this.okCommand = new Command("G\u01b0\u0309i", 4, 0);
				form.append(this.inputField);
				form.addCommand(this.okCommand);
				break;
			case 21:
				form = new Form(passwordProtectionTexts[0]);
				form.append(passwordProtectionTexts[1]);
				this.inputField = new TextField(passwordProtectionTexts[4], "", 38, 0);
				form.append(this.inputField);
				form.append(passwordProtectionTexts[2]);
				this.secondField = new TextField(passwordProtectionTexts[4], "", 38, 0);
				form.append(this.secondField);
				form.append(passwordProtectionTexts[3]);
				this.thirdField = new TextField(passwordProtectionTexts[4], "", 38, 2);
				form.append(this.thirdField);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 22:
				form = new Form(createTradePasswordTexts[0]);
				this.inputField = new TextField(createTradePasswordTexts[1], "", 6, 2);
				form.append(this.inputField);
				this.secondField = new TextField(createTradePasswordTexts[2], "", 6, 2);
				form.append(this.secondField);
				form.append(createTradePasswordTexts[3]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 23:
				form = new Form(recreateTradePasswordTexts[0]);
				this.inputField = new TextField(recreateTradePasswordTexts[1], "", 6, 2);
				form.append(this.inputField);
				form.append(recreateTradePasswordTexts[2]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 24:
				form = new Form(cancelTradePasswordTexts[0]);
				this.inputField = new TextField(cancelTradePasswordTexts[1], "", 6, 2);
				form.append(this.inputField);
				form.append(cancelTradePasswordTexts[2]);
				form.append(cancelTradePasswordTexts[3]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 25:
				form = new Form(changeTradePasswordTexts[0]);
				this.inputField = new TextField(changeTradePasswordTexts[1], "", 6, 2);
				form.append(this.inputField);
				this.secondField = new TextField(changeTradePasswordTexts[2], "", 6, 2);
				form.append(this.secondField);
				form.append(changeTradePasswordTexts[3]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 26:
				form = new Form(passwordProtectionTexts[5]);

				this.fourthField = new TextField(passwordProtectionTexts[6], "", 38, 0);
				form.append(this.fourthField);
				form.append(passwordProtectionTexts[7]);

				form.append(passwordProtectionTexts[1]);
				this.inputField = new TextField(passwordProtectionTexts[4], "", 38, 0);
				form.append(this.inputField);
				form.append(passwordProtectionTexts[2]);
				this.secondField = new TextField(passwordProtectionTexts[4], "", 38, 0);
				form.append(this.secondField);
				form.append(passwordProtectionTexts[3]);
				this.thirdField = new TextField(passwordProtectionTexts[4], "", 38, 2);
				form.append(this.thirdField);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 27:
				form = new Form(unlockTradePasswordTexts[0]);
				this.inputField = new TextField(unlockTradePasswordTexts[1], "", 6, 2);
				form.append(this.inputField);
				form.append(unlockTradePasswordTexts[2]);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 28:
				form = new Form(resetPasswordTexts[0]);
				inputField = new TextField(changePasswordLabels[1], GameSettings.loginName, 16, TextField.ANY);
				secondField = new TextField(resetPasswordTexts[1], "", 16, TextField.ANY);
				thirdField = new TextField(resetPasswordTexts[2], "", 16, TextField.ANY);

				form.append(inputField);
				form.append(secondField);
				form.append(thirdField);

				okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				backCommand = new Command("Back", 3, 1);
				form.addCommand(okCommand);
				form.addCommand(backCommand);
				break;
			case 31:
				// Reuses the single-field helper with a NUMERIC field; the label embeds
				// owner.maxNumber and no hint line is added because the hint is null.
				showInputForm(purchaseErrors[3],
						purchaseErrors[4] + owner.maxNumber + purchaseErrors[5],
						null,
						16, TextField.NUMERIC);
				break;
			case 33:
				form = new Form(cardViaMessageTexts[0]);
				// Choice entries come from owner.itemNames, with owner.currentTitle shown as text
				// below them.
				this.choiceOne = new ChoiceGroup(cardViaMessageTexts[1], 4, this.owner.itemNames, null);
				this.okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.choiceOne);
				form.append(this.owner.currentTitle);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 35:
				form = new Form(topupTexts[0]);
				this.inputField = new TextField(topupTexts[5], GameSettings.loginName, 20, 0);
				this.choiceOne = new ChoiceGroup(topupTexts[6], 4, this.owner.itemNames, null);
				this.okCommand = new Command("Ti\u00ea\u0301p tu\u0323c", 4, 0);
				this.backCommand = new Command("Back", 3, 1);
				form.append(this.inputField);
				form.append(this.choiceOne);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				break;
			case 34:
				showInputForm(exchangeCodeTexts[1],
						exchangeCodeTexts[2],
						exchangeCodeTexts[3],
						20, 0);
				break;
		}

		// Reached by each case that breaks, including 4, 31 and 34, whose helpers leave the
		// listener and display step to this point.
		form.setCommandListener(this);
		GameCanvas.showDisplayable(form);
	}

	/**
	 * A non-positive chat type is replaced by 3, and type 1 gets the simple layout without a
	 * channel selector.
	 */
	private void showChatForm() {
		if (owner.chatPanel.chatType <= 0) {
			owner.chatPanel.chatType = 3;
		}

		GameCanvas.confirmPending = true;

		int useSimpleLayout = 0;
		if (owner.chatPanel.chatType == 1) {
			useSimpleLayout = 1;
		}

		form = new Form(chatDialogTexts[0]);
		// The saved draft is cut to the 100-character field maximum so the TextField constructor
		// does not reject longer text; e.g. a 130-character draft shows its first 100.
		inputField = new TextField(
				chatDialogTexts[3] + 100 + chatDialogTexts[4],
				(owner.chatPanel.chatInput.length() > 100)
				? owner.chatPanel.chatInput.substring(0, 100)
				: owner.chatPanel.chatInput,
				100, 0);

		// Only the send command has type OK; the others share type CANCEL at priority 1.
		okCommand = new Command("G\u01b0\u0309i", Command.OK, 0);
		colorCommand = new Command(chatDialogTexts[5], Command.CANCEL, 1);
		emoteCommand = new Command(chatDialogTexts[6], Command.CANCEL, 1);
		itemCommand = new Command(chatDialogTexts[7], Command.CANCEL, 1);
		backCommand = new Command("Back", Command.CANCEL, 1);

		if (useSimpleLayout == 0) {
			choiceOne = new ChoiceGroup(chatDialogTexts[8], 1, channelNames, null);
		}

		// Preselects the channel whose channelTypes entry equals the current chat type; if nothing
		// matches, the group keeps its default selection.
		for (int i = 0; i < channelTypes.length; i++) {
			if (owner.chatPanel.chatType == channelTypes[i]) {
				choiceOne.setSelectedIndex(i, true);
				break;
			}
		}

		form.append(inputField);

		if (useSimpleLayout == 0) {
			form.append(choiceOne);
		}

		form.addCommand(okCommand);
		form.addCommand(colorCommand);
		form.addCommand(emoteCommand);
		form.addCommand(itemCommand);
		form.addCommand(backCommand);
	}

	/**
	 * Builds a one-field form with OK and Back; showScreen attaches the listener and shows it
	 * afterwards, and the hint is appended only when it is non-null and non-empty.
	 */
	private void showInputForm(String title, String inputLabel, String hintMessage, int maxChars, int constraints) {
		form = new Form(title);

		inputField = new TextField(inputLabel, "", maxChars, constraints);
		form.append(inputField);

		if (hintMessage != null && !hintMessage.equals("")) {
			form.append(hintMessage);
		}

		okCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
		backCommand = new Command("Back", Command.CANCEL, 1);

		form.addCommand(okCommand);
		form.addCommand(backCommand);
	}


	/**
	 * Shows a 3-second warning; Display.setCurrent with an Alert returns to the displayable that
	 * was current before, so the rejected form stays open with its text.
	 */
	private static void showAlert(String message) {
		Alert alert;
		(alert = new Alert("L\u00f4\u0303i", message, null, AlertType.WARNING)).setTimeout(3000);
		Display.getDisplay(GameCanvas.gameApp).setCurrent(alert);
	}
}

// Vietnamese UI text tables shared by the game screens.
public interface GameTextResources {
    String[] loginMenuItems = {"Va\u0300o nhanh", "\u0110\u0103ng nh\u00e2\u0323p", "\u0110\u0103ng ki\u0301", "Na\u0323p the\u0309",
            " H\u00f4\u0303 tr\u01a1\u0323", "Ca\u0300i \u0111\u0103\u0323t",
            "Ti\u0300m m\u00e2\u0323t kh\u00e2\u0309u", "Thoa\u0301t"};
    /**
     * Six entries. Entries 0 and 1 differ from loginMenuItems[1] and loginMenuItems[2] only in the
     * case of the first letter (U+0111 here, U+0110 there), so equals() between them is false.
     * Entry 5 is the same string as loginMenuItems[5], and entry 4 is the same string as
     * settingsLabels[0].
     */
    String[] accountMenuItems = {"\u0111\u0103ng nh\u00e2\u0323p", "\u0111\u0103ng ki\u0301", "Ba\u0309o m\u00e2\u0323t",
            "\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u", "Thi\u00ea\u0301t l\u00e2\u0323p ma\u0323ng",
            "Ca\u0300i \u0111\u0103\u0323t"};
    /**
     * Four entries. Entries 0 and 3 begin with a space. Entries 1 and 2 end with the fullwidth
     * colon U+FF1A. The matching entries 1 and 2 of loginFormLabels end with an ASCII colon
     * instead. Because of that single char the two arrays never hold equal strings at those
     * indexes.
     */
    String[] loginDialogTexts = {" \u0110\u0103ng nh\u00e2\u0323p V\u00e2\u0301n Ki\u00ea\u0301m OL", "Ta\u0300i khoa\u0309n\uff1a",
            "M\u00e2\u0323t kh\u00e2\u0309u\uff1a", " Ghi nh\u01a1\u0301 m\u00e2\u0323t kh\u00e2\u0309u"};
    /**
     * Filled during interface initialization, which runs every field initializer once, top to
     * bottom in textual order. This call to createChangePasswordLabels is that method's only call
     * site in this interface, so the field keeps the one five-element array returned then.
     */
    String[] changePasswordLabels = createChangePasswordLabels();
    /**
     * Three entries. Entry 0 equals accountMenuItems[4]. Entry 1 is connectionOptions[0] with the
     * fullwidth colon U+FF1A appended. Editing the wording in one array therefore leaves the other
     * copies unchanged.
     */
    String[] settingsLabels = {"Thi\u00ea\u0301t l\u00e2\u0323p ma\u0323ng",
            "Ph\u01b0\u01a1ng th\u01b0\u0301c li\u00ean k\u00ea\u0301t\uff1a", "Thi\u00ea\u0301t l\u00e2\u0323p game"};
    /**
     * Five entries. Entry 0 is the same text that settingsLabels[1] carries before its fullwidth
     * colon. No entry here is null or empty.
     */
    String[] connectionOptions = {"Ph\u01b0\u01a1ng th\u01b0\u0301c li\u00ean k\u00ea\u0301t", "\u0110ang ta\u0309i t\u01b0\u0300 sv",
            "Hi\u00ea\u0323u \u01b0\u0301ng trong su\u00f4\u0301t", "Ma\u0300n hi\u0300nh ca\u0309m \u01b0\u0301ng",
            "Thi\u00ea\u0301t l\u00e2\u0323p l\u01b0u l\u01b0\u01a1\u0323ng"};
    /**
     * Jagged table of four rows with lengths 3, 2, 2 and 3. Row 0 entries 1 and 2 equal
     * connectionTypes[1] and connectionTypes[0], in reversed order, so an index taken from one
     * array selects different text in the other. Rows 1 and 2 hold equal strings but are distinct
     * array objects. Row 3 holds the same three strings as gameSettingValues[1], and those three
     * strings open the three entries of qualityDescriptions.
     */
    String[][] chatContextMenus = {{"Nh\u00e2\u0323n t\u01b0\u0323 \u0111\u00f4\u0323ng",
            "K\u00ea\u0301t n\u00f4\u0301i tr\u01b0\u0323c ti\u00ea\u0301p", "\u0110a\u0323i li\u0301"},
            {"M\u01a1\u0309", "\u0110o\u0301ng"}, {"M\u01a1\u0309", "\u0110o\u0301ng"},
            {"Cao", "Trung", "Th\u00e2\u0301p"}};
    /**
     * Four entries. Entries 0 to 2 end with an ASCII colon, and entry 1 also begins with a space.
     * Entry 3 is a single long sentence with no line-break characters. Any wrapping of it
     * therefore comes from whatever draws it, not from the string.
     */
    String[] renameTexts = {"\u0110\u00f4\u0309i t\u00ean nh\u00e2n v\u00e2\u0323t:",
            " \u0110\u00f4\u0309i t\u00ean nh\u00e2n v\u00e2\u0323t m\u01a1\u0301i:",
            "Nh\u00e2\u0323p la\u0323i t\u00ean nh\u00e2n v\u00e2\u0323t m\u01a1\u0301i:",
            "T\u00ean nh\u00e2n v\u00e2\u0323t co\u0301 th\u00ea\u0309 nh\u00e2\u0323p b\u0103\u0300ng s\u00f4\u0301, ti\u00ea\u0301ng anh, ti\u00ea\u0301ng trung, ki\u0301 t\u01b0\u0323, \u0111\u00f4\u0323 da\u0300i t\u01b0\u0300 1-5 ki\u0301 t\u01b0\u0323. Xin ha\u0303y nh\u00e2\u0323p \u0111u\u0301ng t\u00ean nh\u00e2n v\u00e2\u0323t m\u01a1\u0301i ma\u0300 ba\u0323n mu\u00f4\u0301n thay \u0111\u00f4\u0309i."};
    String[] topupTexts = {"Na\u0323p xu:", "S\u1ed1 seri (n\u1ebfu c\u00f3):", "Nh\u1eadp m\u00e3 th\u1ebb:",
            "M\u00e3 x\u00e1c nh\u1eadn(8600):",
            "Chu\u0301 y\u0301\uff1aHa\u0303y xa\u0301c nh\u00e2\u0323n s\u00f4\u0301 ti\u00ea\u0300n ghi tr\u00ean the\u0309 va\u0300 s\u00f4\u0301 ti\u00ea\u0300n ba\u0323n nh\u00e2\u0323p tru\u0300ng nhau, n\u00ea\u0301u kh\u00f4ng na\u0323p the\u0309 se\u0303 th\u00e2\u0301t ba\u0323i, ca\u0309m \u01a1n s\u01b0\u0323 u\u0309ng h\u00f4\u0323 cu\u0309a ba\u0323n cho <V\u00e2\u0301n Ki\u00ea\u0301m> trong su\u00f4\u0301t th\u01a1i gian qua\uff01",
            "Ha\u0303y \u0111i\u00ea\u0300n ta\u0300i khoa\u0309n ba\u0323n mu\u00f4\u0301n na\u0323p the\u0309:",
            "Ha\u0303y cho\u0323n server ",
            "Ba\u0323n co\u0301 ch\u0103\u0301c ch\u0103\u0301c s\u00f4\u0301 ti\u00ea\u0300n tr\u00ean the\u0309 va\u0300 s\u00f4\u0301 \u0111i\u00ea\u0300n ba\u0323n \u0111i\u00ea\u0300n kh\u01a1\u0301p nhau kh\u00f4ng? "};
    /**
     * Three entries. Entry 0 ends with an ASCII colon, and entry 2 ends with a question mark. Two
     * entries here, in topupTexts and in tradeConfirm start with the same word, but no entry here
     * equals an entry of those arrays.
     */
    String[] cardViaMessageTexts = {"Nap the\u0309 qua tin nh\u0103\u0301n:", "S\u00f4\u0301 ti\u00ea\u0300n na\u0323p",
            "Ba\u0323n ch\u0103\u0301c ch\u0103\u0301n mu\u00f4\u0301n na\u0323p the\u0309 qua tin nh\u0103\u0301n kh\u00f4ng?"};
    /**
     * Two entries, index 0 and 1. The same two strings appear in chatContextMenus[0] at indexes 2
     * and 1. Code that maps a selection between the two arrays has to swap the index rather than
     * copy it.
     */
    String[] connectionTypes = {"\u0110a\u0323i li\u0301", "K\u00ea\u0301t n\u00f4\u0301i tr\u01b0\u0323c ti\u00ea\u0301p"};
    /**
     * Ten entries. Entry 6 begins with two spaces and ends with an ASCII colon. Those spaces are
     * part of the string, so its length() and drawn width include them.
     */
    String[] mailLabels = {"Vi\u00ea\u0301t th\u01b0", "Nh\u00e2\u0323n th\u01b0", "Chu\u0309 \u0111\u00ea\u0300",
            "Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n", "Ng\u01b0\u01a1\u0300i g\u01b0\u0309i", "N\u00f4\u0323i dung",
            "  \u0110i\u0301nh ke\u0300m:", "Ng\u00e2n l\u01b0\u01a1\u0323ng", "V\u00e2\u0323t ph\u00e2\u0309m",
            "Th\u00eam bi\u00ea\u0309u t\u01b0\u01a1\u0323ng"};
    /**
     * Six entries. Entry 1 ends with a trailing space, and no other entry here carries leading or
     * trailing spaces.
     */
    String[] mailActions = {"Chi\u0309nh li\u0301", "Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n th\u01b0 ",
            "Nh\u00e2\u0323p s\u00f4\u0301 ti\u00ea\u0300n", "Nh\u00e2\u0323p v\u00e2\u0323t ph\u00e2\u0309m",
            "L\u00e2\u0301y v\u00e2\u0323t ph\u00e2\u0309m", "G\u01b0\u0309i"};
    /**
     * Seven entries. Entries 0 and 3 equal mailMenuActions[0] and mailMenuActions[1]. Entries 4
     * and 5 match mailMenuActions[2] and mailMenuActions[3] except that those two carry a leading
     * space, so equals() between the pairs is false.
     */
    String[] mailItemActions = {"Xem \u0111i\u0301nh ke\u0300m", "Nh\u00e2\u0323n ti\u00ea\u0300n",
            "Nh\u00e2\u0323n v\u00e2\u0323t ph\u00e2\u0309m", "Xo\u0301a", "Th\u01b0 tr\u01b0\u01a1\u0301c",
            "Th\u01b0 sau", "Tra\u0309 l\u01a1\u0300i"};
    /**
     * Four entries taken from the same wording as mailItemActions, in the same relative order but
     * at different indexes. For example, the string at mailItemActions[3] sits at index 1 here. A
     * selected index from one menu must be translated before it is used to read the other. Entries
     * 2 and 3 begin with a space.
     */
    String[] mailMenuActions = {"Xem \u0111i\u0301nh ke\u0300m", "Xo\u0301a", " Th\u01b0 tr\u01b0\u01a1\u0301c", " Th\u01b0 sau"};
    /**
     * Three entries. The first two end with the fullwidth exclamation mark U+FF01, and the third
     * has no closing punctuation.
     */
    String[] tradeWarnings = {"B\u0103\u0301t bu\u00f4\u0323c pha\u0309i \u0111i\u00ea\u0300n gia\u0301 \u0111\u01b0a ra\uff01",
            "Chi\u0309 ch\u00e2\u0301p nh\u00e2\u0323n s\u00f4\u0301 ch\u0103\u0303n\uff01",
            "Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m kh\u00f4ng th\u00ea\u0309 cao h\u01a1n gia\u0301 \u0111\u01b0a ra"};
    /**
     * Six entries, some of them sentence fragments. Entries 0 and 1 read as consecutive halves,
     * and neither carries a space at the join. Entry 4 ends with a space and entry 5 follows it,
     * leaving room for text placed between them. Entry 3 ends with an ASCII colon.
     */
    String[] purchaseErrors = {"Ki\u0301 t\u01b0\u0323 nh\u00e2\u0323p", "kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323",
            "Ch\u01b0\u0303 s\u00f4\u0301 nh\u00e2\u0323p kh\u00f4ng \u0111\u01b0\u01a1\u0323c qua\u0301",
            "Ha\u0303y \u0111i\u00ea\u0301n s\u00f4\u0301 l\u01b0\u01a1\u0323ng mu\u00f4\u0301n mua:",
            "Ha\u0303y \u0111i\u00ea\u0300n nho\u0309 h\u01a1n ", "ki\u0301 t\u01b0\u0323"};
    /**
     * Four entries. Entries 0 and 2 end with a space. Entry 3 uses the fullwidth parentheses
     * U+FF08 and U+FF09 and the fullwidth semicolon U+FF1B. The digits 7 and 20 inside the text
     * are message content only; nothing in this interface checks input against them.
     */
    String[] exchangeCodeTexts = {"\u0110i\u00ea\u0300n ma\u0303 chuy\u00ea\u0309n \u0111\u00f4\u0309i pha\u0309i nhi\u00ea\u0300u h\u01a1n 7 ki\u0301 t\u01b0\u0323 ",
            "Ma\u0303 chuy\u00ea\u0309n \u0111\u00f4\u0309i",
            "Ha\u0303y \u0111i\u00ea\u0300n ma\u0303 chuy\u00ea\u0309n \u0111\u00f4\u0309i ",
            "Ma\u0303 chuy\u00ea\u0309n \u0111\u00f4\u0309i co\u0301 th\u00ea\u0309 da\u0300i t\u01b0\u0300 7-20 ki\u0301 t\u01b0\u0323 s\u00f4\u0301 ho\u0103\u0323c do ca\u0301c ch\u01b0\u0303 ca\u0301i ti\u00ea\u0301ng anh t\u01b0\u0300 A-Z c\u00e2\u0301u tha\u0300nh\uff08co\u0301 ph\u00e2n bi\u00ea\u0323t ch\u01b0\u0303 hoa va\u0300 ch\u01b0\u0303 th\u01b0\u01a1\u0300ng\uff09\uff1bMa\u0303 l\u00ea\u0303 bao co\u0301 th\u00ea\u0309 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c t\u01b0\u0300 ca\u0301c hoa\u0323t \u0111\u00f4\u0323ng offline, chi ti\u00ea\u0301t xin xem th\u00eam \u01a1\u0309 di\u00ea\u0303n \u0111a\u0300n."};
    /**
     * Holds the three-entry array created once by createCharacterButtons during interface
     * initialization. characterTips entries 0 and 1 quote entries 0 and 1 of this array verbatim
     * between angle brackets. Renaming either button therefore leaves those tips showing the old
     * wording until they are edited too.
     */
    String[] characterButtons = createCharacterButtons();
    /**
     * Single-element array, so 0 is its only valid index and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] restoreCharacterLabel = {"H\u00f4\u0300i phu\u0323c nh\u00e2n v\u00e2\u0323t"};
    /**
     * Three entries. sectFilters repeats them at indexes 1 to 3 after a leading extra entry. Its
     * last copy writes the first letter of the second word as U+0111 where this array has U+0110,
     * so sectNames[2].equals(sectFilters[3]) is false. weaponDescriptions also has exactly three
     * rows.
     */
    String[] sectNames = {"Thi\u00ean V\u01b0\u01a1ng", "Ti\u00eau Dao", "Ngu\u0303 \u0110\u00f4\u0323c"};
    /**
     * Three rows of three strings each. Row 0 and row 1 have nearly the same second string: row 1
     * puts a space after the colon and row 0 does not, so the two are not equal(). Row 1's third
     * string begins with a space, and row 2's first two strings end with one.
     */
    String[][] weaponDescriptions = {{"Ti\u00ean huy\u00ea\u0301t l\u00f4i \u0111i\u0300nh, s\u01b0\u0301c ma\u0323nh v\u00f4 song",
            "Vu\u0303 khi\u0301:Thi\u00ea\u0300n tri\u0300 c\u00e2\u0323n chi\u00ea\u0301n",
            "\u0110\u0103\u0323c \u0111i\u00ea\u0309m: Khi\u0301 l\u01b0\u0323c, du\u0303ng ca\u0309m, ki\u00ean c\u01b0\u01a1\u0300ng h\u01a1n ng\u01b0\u01a1\u0300i th\u01b0\u01a1\u0300ng."},
            {"Ki\u00ea\u0301m D\u00e2\u0303n Du Long, ba\u0301t ph\u01b0\u01a1ng c\u00e2u di\u00ea\u0323t",
            "Vu\u0303 khi\u0301: Thi\u00ea\u0300n tri\u0300 c\u00e2\u0323n chi\u00ea\u0301n",
            " \u0110\u0103\u0323c \u0111i\u00ea\u0309m: ki\u0303 n\u0103ng sa\u0301t th\u01b0\u01a1ng ma\u0323nh me\u0303 que\u0301t sa\u0323ch mo\u0323i ch\u01b0\u01a1\u0301ng nga\u0323i tr\u01b0\u01a1\u0301c m\u0103\u0301t."},
            {"Qu\u0309i \u00e2m m\u00ea tung, s\u01b0\u0301c sa\u0301t th\u01b0\u01a1ng khu\u0309ng khi\u00ea\u0301p ",
            "Vu\u0303 khi\u0301:Song tri\u0300 c\u00e2\u0323n chi\u00ea\u0301n ",
            "\u0110\u0103\u0323c \u0111i\u00ea\u0309m:S\u01b0\u0301c ba\u0323o pha\u0301t khu\u00e2\u0301t phu\u0323c ke\u0309 \u0111i\u0323ch trong nha\u0301y m\u0103\u0301t."}};
    /**
     * Four entries, all complete sentences. Entries 2 and 3 end with a trailing space, and entry 0
     * ends with a period.
     */
    String[] nickErrors = {"Ha\u0303y \u0111i\u00ea\u0300n nick nh\u00e2n v\u00e2\u0323t co\u0300n hi\u00ea\u0323u l\u01b0\u0323c.",
            "T\u00ean nh\u00e2n v\u00e2\u0323t ba\u0323n \u0111i\u00ea\u0300n kh\u00f4ng \u0111u\u0301ng",
            "T\u00ean nh\u00e2n v\u00e2\u0323t ba\u0323n \u0111i\u00ea\u0300n kh\u00f4ng kh\u01a1\u0301p nhau ",
            "Ha\u0303y \u0111i\u00ea\u0300n \u0111u\u0301ng t\u00ean nh\u00e2n v\u00e2\u0323t "};
    /**
     * Three entries. Entry 1 uses the fullwidth comma U+FF0C. Entry 2 is the same sentence as
     * securityAnswerErrors[2] minus that array's leading space, so the two strings differ in
     * length by one.
     */
    String[] tradeErrors = {"Ha\u0303y \u0111i\u00ea\u0300n 6 ki\u0301 t\u01b0\u0323 s\u00f4\u0301.",
            "M\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch ba\u0323n \u0111i\u00ea\u0300n 2 l\u00e2\u0300n \u0111\u00ea\u0300u kh\u00f4ng \u0111u\u0301ng\uff0cha\u0303y \u0111i\u00ea\u0300n la\u0323i.",
            "Ba\u0323n co\u0301 ch\u0103\u0301c mu\u00f4\u0301n g\u01b0\u0309i c\u00e2u tra\u0309 l\u01a1\u0300i na\u0300y kh\u00f4ng, sau khi g\u01b0\u0309i se\u0303 kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309a la\u0323i."};
    /**
     * Ten entries, two pairs of which are fragments. Entry 1 ends with an opening square bracket
     * and entry 2 starts with the closing one, and entry 1 also uses the fullwidth comma U+FF0C.
     * Entry 3 opens a parenthesis that entry 4 closes, with room for a number between. Entry 9 is
     * the same string as accountErrors[0].
     */
    String[] chatDialogTexts = {"\u0110i\u00ea\u0300n n\u00f4\u0323i dung chat ", "xin cha\u0300o\uff0c[",
            "]M\u01a1\u0301i ch\u01a1i game\uff0cmong mo\u0323i ng\u01b0\u01a1\u0300i chi\u0309 gia\u0301o!",
            "N\u00f4\u0323i dung(i\u0301t h\u01a1n", "ch\u01b0\u0303)", "Cho\u0323n ma\u0300u s\u0103\u0301c",
            "Cho\u0323n bi\u00ea\u0309u t\u01b0\u01a1\u0323ng", "Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m",
            "K\u00eanh", "Ha\u0303y \u0111i\u00ea\u0300n n\u00f4\u0323i dung mu\u00f4\u0301n g\u01b0\u0309i!"};
    /**
     * Three entries. Entry 2 begins with a space; otherwise it matches tradeErrors[2].
     */
    String[] securityAnswerErrors = {"Ha\u0303y \u0111i\u00ea\u0300n \u0111a\u0301p a\u0301n c\u00e2u ho\u0309i ba\u0309o v\u00ea\u0323 m\u00e2\u0323t kh\u00e2\u0309u.",
            "Ha\u0303y \u0111i\u00ea\u0300n chi\u0301nh xa\u0301c s\u00f4\u0301 ch\u01b0\u0301ng minh th\u01b0 cu\u0309a ba\u0323n.",
            " Ba\u0323n co\u0301 ch\u0103\u0301c mu\u00f4\u0301n g\u01b0\u0309i c\u00e2u tra\u0309 l\u01a1\u0300i na\u0300y kh\u00f4ng, sau khi g\u01b0\u0309i se\u0303 kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309a la\u0323i."};
    /**
     * Two entries, indexes 0 and 1. No third value exists, so an index of 2 or more throws.
     */
    String[] genderNames = {"Nam", "N\u01b0\u0303"};
    /**
     * Holds the three-entry array created by createChannelNames during interface initialization.
     * Entries 1 and 2 equal gameSettingValues[0][3] and gameSettingValues[0][4]. The array has the
     * same length as channelTypes.
     */
    String[] channelNames = createChannelNames();
    /**
     * Three byte values in the order 3, 6, 5, which is not sorted. All three are below 9, the
     * length of channelPrefixes, and channelPrefixes holds non-empty text at indexes 3, 5 and 6.
     * The count matches the three entries of channelNames.
     */
    byte[] channelTypes = {3, 6, 5};
    /**
     * Nine entries, indexes 0 to 8. Indexes 0, 4 and 7 are empty strings, so reading them yields a
     * string of length 0 rather than null. Index 8 is plain ASCII. Several entries reappear in
     * channelTabNames at other positions: entry 1 is channelTabNames[3], entry 2 is
     * channelTabNames[1] and entry 6 is channelTabNames[4].
     */
    String[] channelPrefixes = {"", "T\u01b0", "H\u00ea\u0323", "Th\u00ea\u0301", "", "Bang", "\u0110\u00f4\u0323i", "", "GM"};
    /**
     * Six entries. Entries 2 and 5 are padded with spaces, 2 on both sides and 5 on the left, so
     * they never equal the unpadded channelPrefixes[3] and channelPrefixes[5]. A tab index here
     * and a prefix index there name different entries; for example, tab index 3 holds the text at
     * prefix index 1.
     */
    String[] channelTabNames = {"T\u00f4\u0309ng", "H\u00ea\u0323", " Th\u00ea\u0301 ", "T\u01b0", "\u0110\u00f4\u0323i", " Bang"};
    /**
     * Five entries, of which only index 0 has text. Indexes 1 to 4 are empty strings (length 0,
     * not null). Entry 0 uses ASCII single quotes and semicolons as separators inside one string.
     */
    String[] networkHints = {" (cmwap):Thi\u00ea\u0301t l\u00e2\u0323p game->Cho\u0323n'\u0110a\u0323i li\u0301';GPRS (cmnet), Thi\u00ea\u0301t l\u00e2\u0323p game ->cho\u0323n'k\u00ea\u0301t n\u00f4\u0301i tr\u01b0\u0323c ti\u00ea\u0301p';WIFI:thi\u00ea\u0301t l\u00e2\u0323p tro\u0300 ch\u01a1i->cho\u0323n'k\u00ea\u0301t n\u00f4\u0301i tr\u01b0\u0323c ti\u00ea\u0301p'",
            "", "", "", ""};
    /**
     * Built at interface-initialization time by appending "L:" and String.valueOf(32), which gives
     * "L:32" (length 4). The initializer is a method-call chain, not a constant expression. So
     * javac does not inline the value into other classes, and reading the field triggers this
     * interface's initialization. StringBuffer.toString returns a new String, so == against the
     * literal "L:32" is false and equals() is needed.
     */
    String localCommand32 = new StringBuffer().append("L:").append(String.valueOf(32)).toString();
    /**
     * Same construction as localCommand32: "L:" followed by String.valueOf(27) yields "L:27",
     * length 4. It is likewise a runtime-built String object distinct from any interned literal.
     */
    String localCommand27 = new StringBuffer().append("L:").append(String.valueOf(27)).toString();
    /**
     * Same construction again: "L:" followed by String.valueOf(114) yields "L:114". The length is
     * 5 here, one more than the other two commands, because the number has three digits.
     */
    String localCommand114 = new StringBuffer().append("L:").append(String.valueOf(114)).toString();
    /**
     * Six rows with lengths 7, 2, 8, 7, 7 and 8. The same literal shows up at different indexes
     * from row to row. For example, the string at row 0 index 2 is at row 3 index 0 and row 2
     * index 2, so a selected index is only meaningful together with its row. Rows 2 and 5 hold
     * equal strings element by element. Row 4 is row 2 with index 5 removed, so its last two
     * entries sit one position earlier.
     */
    String[][] playerMenus = {{"Ki\u00ea\u0309m tra th\u00f4ng tin", "Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m",
            "Chat ri\u00eang", "Ki\u00ea\u0309m tra ng\u01b0\u01a1\u0300i na\u0300y",
            "M\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
            "Th\u00eam va\u0300o danh sa\u0301ch \u0111en"},
            {"Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m", "Ki\u00ea\u0309m tra th\u00f4ng tin"},
            {"Pha\u0301t ng\u00f4n k\u00eanh", "Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m", "Chat ri\u00eang",
            "Ki\u00ea\u0309m tra th\u00f4ng tin", "Ki\u00ea\u0309m tra ng\u01b0\u01a1\u0300i na\u0300y",
            "M\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
            "Th\u00eam va\u0300o danh sa\u0301ch \u0111en"},
            {"Chat ri\u00eang", "Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m",
            "Ki\u00ea\u0309m tra th\u00f4ng tin", "Ki\u00ea\u0309m tra ng\u01b0\u01a1\u0300i na\u0300y",
            "M\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
            "Th\u00eam va\u0300o danh sa\u0301ch \u0111en"},
            {"Pha\u0301t ng\u00f4n k\u00eanh", "Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m", "Chat ri\u00eang",
            "Ki\u00ea\u0309m tra th\u00f4ng tin", "Ki\u00ea\u0309m tra ng\u01b0\u01a1\u0300i na\u0300y",
            "Th\u00eam ba\u0323n", "Th\u00eam va\u0300o danh sa\u0301ch \u0111en"},
            {"Pha\u0301t ng\u00f4n k\u00eanh", "Ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m", "Chat ri\u00eang",
            "Ki\u00ea\u0309m tra th\u00f4ng tin", "Ki\u00ea\u0309m tra ng\u01b0\u01a1\u0300i na\u0300y",
            "M\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
            "Th\u00eam va\u0300o danh sa\u0301ch \u0111en"}};
    /**
     * Twenty-two entries, indexes 0 to 21, that line up by position with the 22 rows of
     * gameSettingValues and the 22 entries of gameSettingDescriptions. Adding, removing or
     * reordering an entry needs the same edit at the same position in both other arrays. Otherwise
     * index i pairs a name with another setting's values, or the last index runs past a shorter
     * array.
     */
    String[] gameSettingNames = {"Cho\u0323n mu\u0323c pk", "S\u0103\u0301p x\u00ea\u0301p ta\u0300i nguy\u00ean",
            "Nha\u0323c trong game", "Ba\u0309n \u0111\u00f4\u0300 thu hu\u0301t ba\u0323n",
            "M\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i", "M\u01a1\u0300i giao di\u0323ch",
            "Hi\u00ea\u0309n thi\u0323 ng\u01b0\u01a1\u0300i ch\u01a1i", "S\u00f4\u0301 ha\u0300ng ch\u01b0\u0303 chat",
            "\u0110\u00f4\u0323 ro\u0303 ne\u0301t cu\u0309a ch\u01b0\u0303",
            "Danh hi\u00ea\u0323u hi\u00ea\u0309n thi\u0323", "T\u00ean NPC", "T\u00ean qua\u0301i v\u00e2\u0323t",
            "Hi\u00ea\u0309n thi\u0323 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ng\u01b0\u01a1\u0300i ch\u01a1i",
            "S\u00f4\u0301 ha\u0300ng trong trang", "T\u00f4\u0301c \u0111\u00f4\u0323 th\u00f4ng tin",
            "Thi\u00ea\u0301t l\u00e2\u0323p \u00e2m l\u01b0\u01a1\u0323ng",
            "Hi\u00ea\u0309n thi\u0323 hi\u00ea\u0323u \u01b0\u0301ng trong su\u00f4\u0301t",
            "Hi\u00ea\u0309n thi\u0323 hi\u00ea\u0323u qua\u0309 a\u0301nh sa\u0301ng",
            "Hi\u00ea\u0309n thi\u0323 bang h\u00f4\u0323i", "Chi\u0309 \u0111i\u0323nh mu\u0323c ti\u00eau",
            "Chat th\u00ea\u0301 gi\u01a1\u0301i", "Th\u00f4ng tin h\u00ea\u0323 th\u00f4\u0301ng"};
    /**
     * Twenty-two rows of 2 to 5 strings; row 0 has 5. Row 7 holds "3", "2", "1", "0", so the text
     * at index k reads as 3 minus k (k=1 gives "2"). Row 12 holds "10", "20", ">20", "5" in that
     * order, so index 3 shows the smallest number. Row 13 holds "5", "8", "10". All are strings,
     * so any numeric use needs parsing. Rows 4 and 5 differ only by spaces padding the first two
     * strings of row 5.
     */
    String[][] gameSettingValues = {{"Ho\u0300a bi\u0300nh", "Toa\u0300n b\u00f4\u0323", "Ha\u0300nh hung",
            "\u0110\u00f4\u0323i ngu\u0303", "Bang pha\u0301i"}, {"Cao", "Trung", "Th\u00e2\u0301p"},
            {"M\u01a1\u0309", "\u0110o\u0301ng"},
            {"\u0110\u01a1n gia\u0309n", "\u0110o\u0301ng", "Chi ti\u00ea\u0301t"},
            {"Ho\u0309i do\u0300", "Ch\u00e2\u0301p nh\u00e2\u0323n", "T\u01b0\u0300 ch\u00f4\u0301i"},
            {" Ho\u0309i do\u0300 ", " Ch\u00e2\u0301p nh\u00e2\u0323n ", "T\u01b0\u0300 ch\u00f4\u0301i"},
            {"Kh\u00f4ng hi\u00ea\u0309n thi\u0323 t\u00ean", "Hi\u00ea\u0309n thi\u0323 toa\u0300n b\u00f4\u0323",
            "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"}, {"3", "2", "1", "0"},
            {"Si\u00eau ro\u0303 ne\u0301t", "Ro\u0303 ne\u0301t", "Ti\u00eau chu\u00e2\u0309n"},
            {"Hi\u00ea\u0309n thi\u0323", "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"},
            {"Hi\u00ea\u0309n thi\u0323", "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"},
            {"Hi\u00ea\u0309n thi\u0323", "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"}, {"10", "20", ">20", "5"},
            {"5", "8", "10"}, {"Ch\u00e2\u0323m", "Trung", "Nhanh"}, {"Ti\u00ea\u0309u", "Trung", "\u0110a\u0323i"},
            {"Hi\u00ea\u0309n thi\u0323", "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"},
            {"Hi\u00ea\u0309n thi\u0323", "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"},
            {"Hi\u00ea\u0309n thi\u0323", "Kh\u00f4ng hi\u00ea\u0309n thi\u0323"},
            {"Cho\u0323n t\u01b0\u0323 \u0111\u00f4\u0323ng", "Ma\u0301y cho\u0323n"},
            {"Nh\u00e2\u0323n", "Ch\u0103\u0323n"}, {"Ti\u00ea\u0301p nh\u00e2\u0323n", "Ng\u0103n ch\u0103\u0323n"}};
    /**
     * Twenty-two entries parallel to gameSettingNames. Index 1 is an empty string, so that setting
     * gets zero-length description text. Entry 5 begins with a space, and entries 0, 15 and 18 end
     * with one. These padding chars affect measured width but are otherwise part of the text.
     */
    String[] gameSettingDescriptions = {"Thi\u00ea\u0301t l\u00e2\u0323p tra\u0323ng tha\u0301i Pk ", "",
            "M\u01a1\u0309 ho\u0103\u0323c t\u0103\u0301t nha\u0323c",
            "\u0110o\u0301ng ho\u0103\u0323c thay \u0111\u00f4\u0309i ki\u00ea\u0309u hi\u00ea\u0309n thi\u0323 ba\u0309n \u0111\u00f4\u0300 thu hu\u0301t ba\u0323n.",
            "Thi\u00ea\u0301t l\u00e2\u0323p co\u0301 nh\u00e2\u0323n l\u01a1\u0300i m\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i kha\u0301c hay kh\u00f4ng.",
            " Thi\u00ea\u0301t l\u00e2\u0323p co\u0301 nh\u00e2\u0323n l\u01a1\u0300i m\u01a1\u0300i giao di\u0323ch cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i kha\u0301c hay kh\u00f4ng.",
            "Thi\u00ea\u0301t l\u00e2\u0323p ki\u00ea\u0309u hi\u00ea\u0309n thi\u0323 nh\u00e2n v\u00e2\u0323t.",
            "Thi\u00ea\u0301t l\u00e2\u0323p s\u00f4\u0301 ha\u0300ng ch\u01b0\u0303 chat hi\u00ea\u0309n thi\u0323 trong game.",
            "Thi\u00ea\u0301t l\u00e2\u0323p \u0111\u00f4\u0323 ro\u0303 ne\u0301t cu\u0309a ch\u01b0\u0303 trong game.",
            "Thi\u00ea\u0301t l\u00e2\u0323p co\u0301 hi\u00ea\u0309n thi\u0323 t\u00ean hi\u00ea\u0323n ta\u0323i cu\u0309a ng\u01b0\u01a1\u0300i ch\u01a1i trong game hay kh\u00f4ng.",
            "Thi\u00ea\u0301t l\u00e2\u0323p co\u0301 hi\u00ea\u0309n thi\u0323 t\u00ean NPC hay kh\u00f4ng.",
            "Thi\u00ea\u0301t l\u00e2\u0323p co\u0301 hi\u00ea\u0309n thi\u0323 t\u00ean qua\u0301i v\u00e2\u0323t hay kh\u00f4ng",
            "Thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0309n thi\u0323 tr\u00ean ma\u0300n hi\u0300nh s\u00f4\u0301 l\u01b0\u01a1\u0323ng ng\u01b0\u01a1\u0300i ch\u01a1i \u0111\u00f4ng nh\u00e2t hi\u00ea\u0323n ta\u0323i.",
            "Thi\u00ea\u0301t l\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ha\u0300ng ch\u01b0\u0303 nhi\u00ea\u0300u nh\u00e2\u0301t co\u0301 th\u00ea\u0309 hi\u00ea\u0309n thi\u0323 trong m\u00f4\u0303i trang th\u01b0.",
            "Thi\u00ea\u0301t l\u00e2\u0323p t\u00f4\u0301c \u0111\u00f4\u0323 l\u0103n cu\u0309a \u0111e\u0300n ke\u0301o qu\u00e2n tin t\u01b0\u0301c h\u00ea\u0323 th\u00f4\u0301ng.",
            "Thi\u00ea\u0301t l\u00e2\u0323p \u00e2m l\u01b0\u01a1\u0323ng nha\u0323c ",
            "Thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0323u \u01b0\u0301ng trong su\u00f4\u0301t hay kh\u00f4ng",
            "Thi\u00ea\u0301t l\u00e2\u0323p co\u0301 hi\u00ea\u0309n thi\u0323 hi\u00ea\u0323u qua\u0309 a\u0301nh sang chi\u00ea\u0301n \u0111\u00e2\u0301u hay kh\u00f4ng",
            "Thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0309n thi\u0323 bang pha\u0301i ",
            "Thi\u00ea\u0301t l\u00e2\u0323p ca\u0301ch chuy\u00ea\u0309n \u0111\u00f4\u0309i con tro\u0309",
            "Ch\u00e2\u0301p nh\u00e2\u0323n hay ng\u0103n ch\u0103\u0323n th\u00f4ng tin chat cu\u0309a k\u00eanh th\u00ea\u0301 gi\u01a1\u0301i.",
            "Nh\u00e2\u0323n hay ch\u0103\u0323n th\u00f4ng tin h\u00ea\u0323 th\u00f4\u0301ng."};
    /**
     * Three entries, each opening with one word from gameSettingValues[1] followed by the
     * fullwidth colon U+FF1A. For example, entry 1 starts with exactly gameSettingValues[1][1] and
     * then U+FF1A. Each contains an angle-bracketed word inside the sentence. Entry 2 ends with a
     * space before its final period.
     */
    String[] qualityDescriptions = {"Cao\uff1aCh\u00e2\u0301t l\u01b0\u01a1\u0323ng cu\u0309a \u0111\u00f4\u0323 hi\u00ea\u0309n thi\u0323 va\u0300 hi\u0300nh a\u0309nh \u0111\u00ea\u0300u la\u0300 t\u00f4\u0301t nh\u00e2\u0301t , n\u00ea\u0301u cho\u0323n <L\u01b0u>se\u0303 l\u01b0u la\u0323i thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0323n ta\u0323i, ba\u0323n co\u0301 th\u00ea\u0309 va\u0300o ph\u00e2\u0300n thi\u00ea\u0301t l\u00e2\u0323p trong h\u00ea\u0323 th\u00f4\u0301ng \u0111\u00ea\u0309 thay \u0111\u00f4\u0309i hi\u0300nh a\u0309nh hi\u00ea\u0309n thi\u0323 hi\u00ea\u0323n ta\u0323i.",
            "Trung\uff1aH\u00ea\u0323 th\u00f4\u0301ng se\u0303 giu\u0301p ba\u0323n n\u00e2ng cao \u0111\u00f4\u0323 nu\u00f4\u0323t na\u0300 cu\u0309a game, ha\u0323n ch\u00ea\u0301 t\u00f4\u0301c \u0111\u00f4\u0323 ch\u00e2\u0323m cu\u0309a game, n\u00ea\u0301u cho\u0323n <L\u01b0u>se\u0303 l\u01b0u la\u0323i thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0323n ta\u0323i , ba\u0323n co\u0301 th\u00ea\u0309 va\u0300o ph\u00e2\u0300n thi\u00ea\u0301t l\u00e2\u0323p trong h\u00ea\u0323 th\u00f4\u0301ng \u0111\u00ea\u0309 thay \u0111\u00f4\u0309i hi\u0300nh a\u0309nh hi\u00ea\u0309n thi\u0323 hi\u00ea\u0323n ta\u0323i.",
            "Th\u00e2\u0301p\uff1aH\u00ea\u0323 th\u00f4\u0301ng se\u0303 giu\u0301p ba\u0323n n\u00e2ng cao \u0111\u00f4\u0323 nu\u00f4\u0323t na\u0300 cu\u0309a game, ha\u0323n ch\u00ea\u0301 t\u00f4\u0301c \u0111\u00f4\u0323 ch\u00e2\u0323m cu\u0309a game, n\u00ea\u0301u cho\u0323n <L\u01b0u>se\u0303 l\u01b0u la\u0323i thi\u00ea\u0301t l\u00e2\u0323p hi\u00ea\u0323n ta\u0323i , ba\u0323n co\u0301 th\u00ea\u0309 va\u0300o ph\u00e2\u0300n thi\u00ea\u0301t l\u00e2\u0323p trong h\u00ea\u0323 th\u00f4\u0301ng \u0111\u00ea\u0309 thay \u0111\u00f4\u0309i hi\u0300nh a\u0309nh hi\u00ea\u0309n thi\u0323 hi\u00ea\u0323n ta\u0323i ."};
    /**
     * Six entries, while gameSettingValues[0] has five, so index 5 here has no counterpart in that
     * row. Reading gameSettingValues[0][5] throws ArrayIndexOutOfBoundsException. Each entry is
     * one long sentence without line-break markers.
     */
    String[] pkStatusDescriptions = {"\u01a0\u0309 tra\u0323ng tha\u0301i ho\u0300a bi\u0300nh, kh\u00f4ng th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng b\u00e2\u0301t ki\u0300 nh\u00e2n v\u00e2\u0323t na\u0300o tr\u01b0\u0300 ng\u01b0\u01a1\u0300i \u0111ang \u01a1\u0309 tra\u0323ng tha\u0301i ha\u0300nh hung, \u01a1\u0309 trong tha\u0300nh chi\u0301nh se\u0303 kh\u00f4ng bi\u0323 gamer kha\u0301c t\u00e2\u0301n c\u00f4ng, khi \u0111i da\u0303 ngoa\u0323i n\u00ea\u0301u \u0111\u00f4\u0301i ph\u01b0\u01a1ng m\u01a1\u0309 phu\u0300 sa\u0301t thu\u0309 thi\u0300 ba\u0323n co\u0301 th\u00ea\u0309 se\u0303 bi\u0323 t\u00e2\u0301n c\u00f4ng",
            "\u01a0\u0309 tra\u0323ng tha\u0301i toa\u0300n b\u00f4\u0323, co\u0301 th\u00ea\u0309 t\u00e2\u0309n c\u00f4ng t\u00e2\u0301t ca\u0309 nh\u01b0\u0303ng gamer \u01a1\u0309 tra\u0323ng tha\u0301i phi ho\u0300a bi\u0300nh \u01a1\u0309 ch\u00f4\u0303 ba\u0309o v\u00ea\u0323 t\u00e2n thu\u0309",
            "\u01a0\u0309 tra\u0323ng tha\u0301i ha\u0300nh hung,co\u0301 th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng gamer \u01a1\u0309 ch\u00f4\u0303 ba\u0309o v\u00ea\u0323 t\u00e2n thu\u0309. M\u00f4\u0303i l\u00e2\u0300n gi\u00ea\u0301t \u0111\u01b0\u01a1\u0323c 1 ng\u01b0\u01a1\u0300i se\u0303 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c 1 \u0111i\u00ea\u0309m PK, m\u00f4\u0303i l\u00e2\u0300n offline 25 phu\u0301t se\u0303 bi\u0323 tr\u01b0\u0300 1 \u0111i\u00ea\u0309m Pk, khi \u0111i\u00ea\u0309m pk xu\u00f4\u0301ng \u0111\u00ea\u0301n 0 \u0111i\u00ea\u0323n thoa\u0323i cu\u0309a ba\u0323n se\u0303 chuy\u00ea\u0309n v\u00ea\u0300 tra\u0323ng tha\u0301i Pk",
            "\u01a0\u0309 tra\u0323nh tha\u0301i \u0111\u00f4\u0323i ngu\u0303, co\u0301 th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng t\u00e2\u0301t ca\u0309 gamer \u01a1\u0309 tra\u0323ng tha\u0301i phi ho\u0300a bi\u0300nh \u01a1\u0309 ch\u00f4\u0303 ba\u0309o v\u00ea\u0323 t\u00e2n thu\u0309 ",
            "\u01a0\u0309 tra\u0323ng tha\u0301i bang pha\u0301i, co\u0301 th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng bang pha\u0301i t\u01b0\u01a1ng \u0111\u00f4\u0300ng va\u0300 t\u00e2\u0301t ca\u0309 gamer \u01a1\u0309 tra\u0323ng tha\u0301i phi ho\u0300a bi\u0300nh \u01a1\u0309 ch\u00f4\u0303 ba\u0309o v\u00ea\u0323 t\u00e2n thu\u0309",
            "\u01a0\u0309 tra\u0323ng tha\u0301i m\u00f4n pha\u0301i, co\u0301 th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng m\u00f4n pha\u0301i va\u0300 c\u00f4ng t\u00e2\u0301t ca\u0309 gamer \u01a1\u0309 tra\u0323ng tha\u0301i phi ho\u0300a bi\u0300nh \u01a1\u0309 ch\u00f4\u0303 ba\u0309o v\u00ea\u0323 t\u00e2n thu\u0309"};
    /**
     * Holds the four-entry array created once by createHotkeyMenuLabels. The last entry is the
     * only one that is not the shared three-word phrase pattern of the first three.
     */
    String[] hotkeyMenuLabels = createHotkeyMenuLabels();
    /**
     * Five entries, each short. The first is a single word and the rest are two-word phrases.
     */
    String[] socialActions = {"Xem", "K\u00ea\u0301t ba\u0323n", "L\u00e2\u0323p \u0111\u00f4\u0323i", "Giao di\u0323ch",
            "Chat ri\u00eang"};
    /**
     * Fifteen rows of exactly two strings each. Column 0 is a key caption and column 1 the
     * sentence shown with it. Row 1's sentence begins with a space. Row 4's sentence uses the
     * fullwidth comma U+FF0C. Row 13's sentence ends with a space. This table has one row fewer
     * than hotkeyFunctionIcons has entries.
     */
    String[][] hotkeyHints = {{"Phi\u0301m tr\u00ean", "di chuy\u00ea\u0309n nh\u00e2n v\u00e2\u0323t l\u00ean tr\u00ean."},
            {"Phi\u0301m d\u01b0\u01a1\u0301i",
            " di chuy\u00ea\u0309n nh\u00e2n v\u00e2\u0323t xu\u00f4\u0301ng d\u01b0\u01a1\u0301i."},
            {"Phi\u0301m tra\u0301i", "di chuy\u00ea\u0309n nh\u00e2n v\u00e2\u0323t sang tra\u0301i."},
            {"Phi\u0301m pha\u0309i", "di chuy\u00ea\u0309n nh\u00e2n v\u00e2\u0323t sang pha\u0309i."},
            {"Phi\u0301m xa\u0301c nh\u00e2\u0323n",
            "T\u01b0\u01a1ng \u0111\u01b0\u01a1ng v\u01a1\u0301i nh\u00e2\u0301n phi\u0301m xa\u0301c nh\u00e2\u0323n\uff0cma\u0301y rocker co\u0301 th\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p tr\u00ean phi\u0301m 5."},
            {"Nh\u00e2\u0301n phi\u0301m ha\u0300nh trang ", "Va\u0300o giao di\u00ea\u0323nh trang."},
            {"Nh\u00e2\u0301n phi\u0301m nh\u00e2n v\u00e2\u0323t",
            "Va\u0300o giao di\u00ea\u0323n thu\u00f4\u0323c ti\u0301nh nh\u00e2n v\u00e2\u0323t."},
            {"Nh\u00e2\u0301n phi\u0301m xa\u0303 giao", "Va\u0300o danh sa\u0301ch ha\u0303o h\u01b0\u0303u."},
            {"Nh\u00e2\u0301n phi\u0301m ng\u01b0\u01a1\u0300i ch\u01a1i l\u00e2n c\u00e2\u0323n ",
            "Va\u0300o giao di\u00ea\u0323n ng\u01b0\u01a1\u0300i ch\u01a1i l\u00e2n c\u00e2\u0323n."},
            {"Nh\u00e2\u0301n phi\u0301m nhi\u00ea\u0323m vu\u0323",
            "Va\u0300o giao di\u00ea\u0323n nhi\u00ea\u0323m vu\u0323."},
            {"Nh\u00e2\u0301n phi\u0301m ti\u0300m \u0111\u01b0\u01a1\u0300ng",
            "Va\u0300o trang \u0111\u00e2\u0300u ti\u00ean trong giao di\u00ea\u0323n ti\u0300m \u0111\u01b0\u01a1\u0300ng tr\u00ean ba\u0309n \u0111\u00f4\u0300."},
            {"Nh\u00e2\u0301m phi\u0301m ba\u0309n \u0111\u00f4\u0300",
            "Va\u0300o giao di\u00ea\u0323n ba\u0309n \u0111\u00f4\u0300 th\u00ea\u0301 gi\u01a1\u0301i."},
            {"Nh\u00e2\u0301n phi\u0301m \u0111\u0103\u0323c quy\u00ea\u0300n Vip ",
            "Va\u0300o giao di\u00ea\u0323n \u0111\u0103\u0323c quy\u00ea\u0300n Vip."},
            {"Nh\u00e2\u0301n phi\u0300m thi\u00ea\u0301t l\u00e2\u0323p tro\u0300 ch\u01a1i",
            "Va\u0300o giao di\u00ea\u0323n thi\u00ea\u0301t l\u00e2\u0323p tro\u0300 ch\u01a1i "},
            {"Nh\u00e2\u0301n phi\u0301m linh khi\u0301",
            "Va\u0300o giao di\u00ea\u0323n danh sa\u0301ch linh khi\u0301."}};
    /**
     * Sixteen byte values. Entry 0 is 0, and entries 1 to 15 are the numbers 24 to 38, each
     * exactly once, in a shuffled order (24 + 14 = 38 gives the 15 values). All fit in a byte,
     * whose range is -128 to 127.
     */
    byte[] hotkeyFunctionIcons = {0, 27, 28, 30, 29, 34, 25, 35, 31, 38, 36, 37, 26, 24, 32, 33};
    /**
     * Two entries, indexes 0 and 1, both multi-word phrases.
     */
    String[] teamOptions = {"Thu nh\u0103\u0323t lu\u00e2n phi\u00ean", "B\u00f4\u0301 tri\u0301 \u0111\u00f4\u0323i ngu\u0303"};
    /**
     * Holds the 2-by-3 table created once by createEnhanceHints. Row 0 index 0 equals
     * equipAddHints[0]. Row 1 index 2 is an empty string.
     */
    String[][] enhanceHints = createEnhanceHints();
    /**
     * Three entries. Each puts a button caption between angle brackets after the same leading
     * word. Entries 0 and 1 quote characterButtons[0] and characterButtons[1] exactly. Entry 2's
     * bracketed words match only the tail of characterButtons[2], with a different first-letter
     * case. Entries 0 and 1 end with a space, and entry 2 uses the fullwidth comma U+FF0C.
     */
    String[] characterTips = {"Cho\u0323n<Va\u0300o game>Se\u0303 ta\u0309i nh\u00e2n v\u00e2\u0323t va\u0300o game hi\u00ea\u0323n ta\u0323i ",
            "Cho\u0323n<Xo\u0301a nh\u00e2n v\u00e2\u0323t>H\u00ea\u0323 th\u00f4\u0301ng se\u0303 xo\u0301a t\u00e2\u0301t ca\u0309 th\u00f4ng tin v\u00ea\u0300 nh\u00e2n v\u00e2\u0323t na\u0300y, sau khi xo\u0301a kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c la\u0323i nh\u00e2n v\u00e2\u0323t ",
            "Cho\u0323n<Phu\u0323c vi\u0323>H\u00ea\u0323 th\u00f4\u0301ng se\u0303 kh\u00f4i phu\u0323c la\u0323i t\u00e2\u0301t ca\u0309 nh\u01b0\u0303ng s\u01b0\u0323 c\u00f4\u0301 nh\u00e2n v\u00e2\u0323t g\u0103\u0323p pha\u0309i trong game\uff0csau khi h\u00f4\u0300i phu\u0323c nh\u00e2n va\u0323t se\u0303 xu\u00e2\u0301t hi\u00ea\u0323n ta\u0323i n\u01a1i phu\u0323c sinh \u01a1\u0309 ba\u0309n \u0111\u00f4\u0300 phi\u0301a tr\u01b0\u01a1\u0301c "};
    /**
     * Three long single-sentence entries. Entry 0 and entry 2 end with an ASCII exclamation mark,
     * and entry 1 ends with a period.
     */
    String[] enhanceTips = {"Ha\u0303y cho\u0323n trang bi\u0323 ma\u0300 ba\u0323n mu\u00f4\u0301n luy\u00ea\u0323n ho\u0301a. Ba\u0323n co\u0301 th\u00ea\u0309 th\u0103ng c\u00e2\u0301p \u0111\u0103\u0309ng c\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a cu\u0309a trang bi\u0323 mu\u0323c ti\u00eau luy\u00ea\u0323n ho\u0301a l\u00ean \u0111\u0103\u0309ng c\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a cu\u0309a trang bi\u0323 nguy\u00ean li\u00ea\u0323u luy\u00ea\u0323n ho\u0301a!",
            "Ha\u0303y cho\u0323n trang bi\u0323 nguy\u00ean li\u00ea\u0323u luy\u00ea\u0323n ho\u0301a ba\u0323n mu\u00f4\u0301n th\u00eam, nh\u01a1\u0300 luy\u00ea\u0323n ho\u0301a ba\u0323n co\u0301 th\u00ea\u0309 chuy\u00ea\u0309n \u0111\u0103\u0309ng c\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a trang bi\u0323 nguy\u00ean li\u00ea\u0323u luy\u00ea\u0323n ho\u0301a l\u00ean trang bi\u0323 mu\u0323c ti\u00eau luy\u00ea\u0323n ho\u0301a, sau khi luy\u00ea\u0323n ho\u0301a tha\u0300nh c\u00f4ng trang bi\u0323 nguy\u00ean li\u00ea\u0323u luy\u00ea\u0323n ho\u0301a se\u0303 m\u00e2\u0301t \u0111i vi\u0303nh vi\u00ea\u0303n.",
            "\u0110\u0103\u0309ng c\u00e2\u0301p trang bi\u0323 luy\u00ea\u0323n ho\u0301a se\u0303 bi\u0323 chuy\u00ea\u0309n l\u00ean \u0111\u0103\u0309ng c\u00e2\u0301p trang bi\u0323 nguy\u00ean li\u00ea\u0323u luy\u00ea\u0323n ho\u0301a, sau khi luy\u00ea\u0323n ho\u0301a trang bi\u0323 se\u0303 bi\u0323 kho\u0301a!"};
    /**
     * Four entries. Entries 2 and 3 end with the same parenthesized suffix that enhanceHints[0][1]
     * carries, and the text inside those parentheses equals spiritOptions[1]. Entries 0 and 1
     * share their first three words.
     */
    String[] enhanceLabels = {"Luy\u00ea\u0323n ho\u0301a trang bi\u0323 mu\u0323c ti\u00eau",
            "Luy\u00ea\u0323n ho\u0301a trang bi\u0323 nguy\u00ean li\u00ea\u0323u",
            "Tinh tha\u0323ch(T\u01b0\u0323 \u0111\u00f4\u0323ng th\u00eam)",
            "Phu\u0300 ca\u0300n kh\u00f4n(T\u01b0\u0323 \u0111\u00f4\u0323ng th\u00eam)"};
    /**
     * Two long entries, each a complete paragraph without line-break markers.
     */
    String[] refineTips = {"Ha\u0303y th\u00eam trang bi\u0323 ba\u0323n mu\u00f4\u0301n ti\u00ea\u0301n giai, ph\u00e2\u0309m ch\u00e2\u0301t trang bi\u0323 pha\u0309i la\u0300 trang bi\u0323 ma\u0300u ti\u0301m tr\u01a1\u0309 l\u00ean, sau khi ti\u00ea\u0301n giai trang bi\u0323 ph\u00e2\u0309m ch\u00e2\u0301t trang bi\u0323 se\u0303 \u0111\u01b0\u01a1\u0323c th\u0103ng c\u00e2\u0301p va\u0300 n\u00e2ng cao thu\u00f4\u0323c ti\u0301nh c\u01a1 ba\u0309n t\u01b0\u01a1ng \u01b0\u0301ng",
            "Luy\u00ea\u0323n h\u00f4\u0300n trang bi\u0323, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 s\u0103\u0301p x\u00ea\u0301p la\u0323i \u0111i\u00ea\u0309m thu\u00f4\u0323c ti\u0301nh \u0111a\u0303 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c khi ti\u00ea\u0301n giai trang bi\u0323"};
    /**
     * Four entries where only index 0 has text; indexes 1 to 3 are empty strings of length 0.
     * Entry 0 equals enhanceHints[0][0].
     */
    String[] equipAddHints = {"Ha\u0303y th\u00eam trang bi\u0323", "", "", ""};
    /**
     * Four entries. The count equals gameInfoTexts, whose entries are longer bodies of text.
     */
    String[] supportMenuItems = {"Chi ti\u00ea\u0301t v\u00ea\u0300 ma\u0323ng", "Chi ti\u00ea\u0301t v\u00ea\u0300 phi\u0301",
            "Li\u00ea\u0323n h\u00ea\u0323 ch\u0103m so\u0301c kha\u0301ch ha\u0300ng",
            "Th\u00f4ng tin ba\u0309n quy\u00ea\u0300n"};
    /**
     * Four entries. The first three are plain ASCII and the fourth carries combining marks. The
     * count equals the four entries of setupGuides.
     */
    String[] phoneBrands = {"Nokia", "Sony Ericsson", "Motorola", "Ca\u0301c hang kha\u0301c"};
    /**
     * Four entries. Entries 2 and 3 mark line breaks with the literal two chars slash and n, which
     * Java does not treat as a newline escape. So the string contains those chars unless some
     * caller replaces them. Entries 1 and 3 use precomposed letters, such as U+1EC5, instead of
     * combining marks.
     */
    String[] gameInfoTexts = {"N\u00ea\u0301u kh\u00f4ng va\u0300o \u0111\u01b0\u01a1\u0323c ma\u0323ng ho\u0103\u0323c li\u00ean k\u00ea\u0301t qua\u0301 gi\u01a1\u0300 qui \u0111i\u0323nh, ha\u0303y va\u0300o menu chi\u0301nh cu\u0309a thi\u00ea\u0301t l\u00e2\u0323p tro\u0300 ch\u01a1i->Ph\u01b0\u01a1ng th\u01b0\u0301c k\u00ea\u0301t n\u00f4\u0301i.",
            "Game mi\u1ec5n ph\u00ed ho\u00e0n to\u00e0n. M\u1ecdi th\u1eafc m\u1eafc xin li\u00ean h\u1ec7 s\u1ed1: 012-3456789.",
            "Ho\u0300m th\u01b0 ch\u0103m so\u0301c kha\u0301ch ha\u0300ng:support@studio.example /nS\u00f4\u0301 \u0111i\u00ea\u0323n thoa\u0323i ch\u0103m so\u0301c kha\u0301ch ha\u0300ng:012-3456789/nTrang chu\u0309 WAP: http://portal.example/n",
            "Phi\u00ean ba\u0309n game:2.01/nBa\u0309n quy\u00ea\u0300n game:Example Studio /nCopyright @ 2010 Example Inc./nPh\u00e1t h\u00e0nh game: Example Publisher "};
    /**
     * Four entries using the same literal slash-n separators as gameInfoTexts; entries 2 and 3
     * begin with one. Entries 0 and 1 use the curly quotes U+201C and U+201D and the fullwidth
     * colon U+FF1A. Entry 1 contains "/n n", so the char after that separator is a letter n.
     */
    String[] setupGuides = {"N\u00ea\u0301u ba\u0323n kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i ma\u0323ng, ha\u0303y th\u01b0\u0309 ca\u0300i \u0111\u0103\u0323t theo ca\u0301ch sau /nN\u00ea\u0301u la\u0300 do\u0300ng ma\u0301y Nokia ha\u0303y m\u01a1\u0309 menu ch\u01b0\u0301c n\u0103ng, va\u0300o mu\u0323c \u201cThi\u00ea\u0301t l\u00e2\u0323p \u2013Li\u00ean th\u00f4ng s\u00f4\u0301 li\u00ea\u0323u \u2013Ph\u00e2n nho\u0301m s\u00f4\u0301 li\u00ea\u0323u\u2013Thi\u00ea\u0301t l\u00e2\u0323p ph\u00e2n nho\u0301m s\u00f4\u0301 li\u00ea\u0323u\u201d \u0111\u00ea\u0309 ca\u0300i \u0111\u0103\u0323t /nT\u00ean\uff1acmwap/nTrang chu\u0309: wap.monternet.com/n Loa\u0323i hi\u0300nh phu\u0323c vu\u0323\uff1a wap/n C\u00f4\u0309ng\uff1a010.000.000.172/n Giao di\u00ea\u0323n\uff1a80/nN\u00f4\u0323i dung tr\u00ean chi\u0309 cung c\u00e2\u0301p \u0111\u00ea\u0309 tham kha\u0309o, n\u00ea\u0301u kh\u00f4ng th\u00ea\u0309 ca\u0300i \u0111\u0103\u0323t tha\u0300nh c\u00f4ng ha\u0303y li\u00ean h\u00ea\u0323 nha\u0300 cung c\u00e2\u0301p /n",
            "N\u00ea\u0301u ba\u0323n kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i ma\u0323ng, ha\u0303y th\u01b0\u0309 ca\u0300i \u0111\u0103\u0323t theo ca\u0301ch sau/n nN\u00ea\u0301u la\u0300 do\u0300ng ma\u0301y Sony Ericsson ha\u0303y m\u01a1\u0309 menu ch\u01b0\u0301c n\u0103ng, va\u0300o mu\u0323c \u201cCa\u0300i \u0111\u0103\u0323t \u0111i\u00ea\u0323n thoa\u0323i-K\u00ea\u0301t n\u00f4\u0301i-Ca\u0300i \u0111\u0103\u0323t li\u00ean k\u00ea\u0301t ma\u0323ng-Ki\u00ea\u0309u li\u00ean k\u00ea\u0301t-Phi\u0301m pha\u0309i chi ti\u00ea\u0301t\u2013Ca\u0300i \u0111\u0103\u0323t\u201d./nT\u00ean\uff1acmwap/nTrang chu\u0309: wap.monternet.com /nLoa\u0323i hi\u0300nh phu\u0323c vu\u0323\uff1a wap /nC\u00f4\u0309ng\uff1a010.000.000.172 /nGiao di\u00ea\u0323n\uff1a80/n nN\u00f4\u0323i dung tr\u00ean chi\u0309 cung c\u00e2\u0301p \u0111\u00ea\u0309 tham kha\u0309o, n\u00ea\u0301u kh\u00f4ng th\u00ea\u0309 ca\u0300i \u0111\u0103\u0323t tha\u0300nh c\u00f4ng ha\u0303y li\u00ean h\u00ea\u0323 nha\u0300 cung c\u00e2\u0301p./n",
            "/nTa\u0323m th\u01a1\u0300i kh\u00f4ng co\u0301 n\u00f4\u0323i dung chi ti\u00ea\u0301t, ha\u0303y xem trong quy\u00ea\u0309n h\u01b0\u01a1\u0301ng d\u00e2\u0303n s\u01b0\u0309 du\u0323ng \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 bi\u00ea\u0301t th\u00eam chi ti\u00ea\u0301t ho\u0103\u0323c li\u00ean h\u00ea\u0323 nha\u0300 cung c\u00e2\u0301p",
            "/nCa\u0301c do\u0300ng ma\u0301y kha\u0301c xin ha\u0303y xem trong quy\u00ea\u0309n h\u01b0\u01a1\u0301ng d\u00e2\u0303n s\u01b0\u0309 du\u0323ng \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 bi\u00ea\u0301t th\u00eam chi ti\u00ea\u0301t ho\u0103\u0323c li\u00ean h\u00ea\u0323 nha\u0300 cung c\u00e2\u0301p"};
    /**
     * Three entries. Entries 0 and 1 are short labels and entry 2 is a long help sentence ending
     * in an ASCII exclamation mark.
     */
    String[] trainingTips = {"T\u00f4i luy\u00ea\u0323n trang bi\u0323", "Th\u00eam trang bi\u0323 t\u00f4i luy\u00ea\u0323n",
            "T\u00f4i luy\u00ea\u0323n trang bi\u0323 se\u0303 ng\u00e2\u0303u nhi\u00ean n\u00e2ng cao thu\u00f4\u0323c ti\u0301nh c\u01a1 ba\u0309n cua trang bi\u0323 ba\u0323n trong m\u00f4\u0323t khoa\u0309ng th\u01a1\u0300i gian nh\u00e2\u0301t \u0111i\u0323nh! \u0110\u0103\u0309ng c\u00e2\u0301p trang bi\u0323 ca\u0300ng cao thi\u0300 \u0111i\u00ea\u0309m thu\u00f4\u0323c ti\u0301nh ng\u00e2\u0303u nhi\u00ean nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c se\u0303 ca\u0300ng nhi\u00ea\u0300u!"};
    /**
     * Four entries, indexes 0 to 3.
     */
    String[] statTabs = {"Thu\u00f4\u0323c ti\u0301nh", "Th\u00f4ng tin", "Tra\u0323ng tha\u0301i", "Danh hi\u00ea\u0323u"};
    /**
     * Two rows of five strings each; no entry is empty.
     */
    String[][] attributeGroups = {{"S\u01b0\u0301c l\u01b0\u0323c", "Th\u00e2n pha\u0301p", "Nguy\u00ean khi\u0301",
            "Th\u00ea\u0309 ch\u00e2\u0301t", "\u0110i\u00ea\u0309m s\u00f4\u0301"},
            {"T\u00e2\u0301n c\u00f4ng", "Pho\u0300ng v\u00ea\u0323", "Tra\u0301nh ne\u0301", "Sinh m\u00ea\u0323nh",
            "Ba\u0323o ki\u0301ch"}};
    /**
     * Seven entries. Entries 2, 3 and 4 are built during interface initialization by appending the
     * result of the static call UiPainter.formatColorCode(0) and then the text. This first makes
     * UiPainter initialize if it has not yet done so. If UiPainter's static initialization reads a
     * field of this interface declared after this one, it sees the default null, or false for
     * ready, because initialization is still in progress on that thread. Entry 1 equals the
     * parenthesized text in enhanceLabels[2] and enhanceLabels[3].
     */
    String[] spiritOptions = {"T\u01b0 ch\u00e2\u0301t linh khi\u0301", "T\u01b0\u0323 \u0111\u00f4\u0323ng th\u00eam",
            new StringBuffer().append(UiPainter.formatColorCode(0)).append("Th\u00eam").toString(),
            new StringBuffer().append(UiPainter.formatColorCode(0))
            .append("Khi th\u0103ng c\u00e2\u0301p t\u01b0 ch\u00e2\u0301t th\u00e2\u0301t ba\u0323i s\u01b0\u0309 du\u0323ng linh khi\u0301 se\u0303 kh\u00f4ng bi\u0323 ha\u0323 th\u00e2\u0301p t\u01b0 ch\u00e2\u0301t.")
            .toString(),
            new StringBuffer().append(UiPainter.formatColorCode(0))
            .append("Khi tha\u0300nh c\u00f4ng se\u0303 th\u0103ng \u00e2\u0301p ng\u00e2\u0303u nhi\u00ean").toString(),
            "Cho\u0323n t\u01b0 ch\u00e2\u0301t, t\u01b0 ch\u00e2\u0301t ca\u0300ng cao, \u0111i\u00ea\u0309m thu\u00f4\u0323c ti\u0301nh linh khi\u0301 se\u0303 ca\u0300ng cao. Sauk hi bi\u0323 th\u00e2\u0301t ba\u0323i t\u01b0 ch\u00e2\u0301t se\u0303 bi\u0323 ha\u0323 th\u00e2\u0301p ng\u00e2\u0303u nhi\u00ean ",
            "Cho\u0323n t\u01b0 ch\u00e2\u0301t."};
    /**
     * Two fragments. Entry 0 ends with an opening parenthesis and entry 1 starts with the closing
     * one, followed by the fullwidth comma U+FF0C. A value placed between them sits inside the
     * parentheses. Entry 1 also uses the curly quotes U+201C and U+201D.
     */
    String[] loginSuccessTexts = {"Thi\u00ea\u0301t l\u00e2\u0323p ma\u0323ng tha\u0300nh c\u00f4ng, ba\u0323n \u0111ang dung ma\u0323ng(",
            ")\uff0cN\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i thi\u00ea\u0301t l\u00e2\u0323p ma\u0323ng, ha\u0303y va\u0300o mu\u0323c \u201cThi\u00ea\u0301t l\u00e2\u0323p ma\u0323ng\u201d \u0111\u00ea\u0309 thay \u0111\u00f4\u0309i."};
    /**
     * Eight entries. Entry 0 is the same string as chatDialogTexts[9]. The digits 6 to 16 inside
     * entries 2 and 3 are message text; this interface does not validate lengths.
     */
    String[] accountErrors = {"Ha\u0303y \u0111i\u00ea\u0300n n\u00f4\u0323i dung mu\u00f4\u0301n g\u01b0\u0309i!",
            "Ha\u0303y \u0111i\u00ea\u0300n t\u00ean ng\u01b0\u01a1\u0300i s\u01b0\u0309 du\u0323ng co\u0300n hi\u00ea\u0323u l\u01b0\u0323c.",
            "\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n t\u01b0\u0300 6-16 ki\u0301 t\u01b0\u0323.",
            "\u0110\u00f4\u0323 da\u0300i m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-16 ki\u0301 t\u01b0\u0323.",
            "Hai l\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u \u0111\u00ea\u0300u kh\u00f4ng kh\u01a1\u0301p.",
            "Du\u0300ng s\u00f4\u0301 ho\u0103\u0323c ch\u01b0\u0303 ca\u0301i \u0111\u00ea\u0309 \u0111i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u.",
            "M\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i va\u0300 cu\u0303 tru\u0300ng nhau.",
            "Du\u0300ng s\u00f4\u0301, ch\u01b0\u0303 ca\u0301i va\u0300 d\u00e2\u0301u ga\u0323ch ngang \u0111\u00ea\u0309 \u0111i\u00ea\u0300n ta\u0300i khoa\u0309n."};
    /**
     * Six entries. Entry 0 differs from the first entry shared by sectFilters and equipmentTypes.
     */
    String[] itemCategories = {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Trang bi\u0323", "D\u01b0\u01a1\u0323c ph\u00e2\u0309m",
            "Nguy\u00ean li\u00ea\u0323u", "Thu\u0301 c\u01b0\u01a1\u0303i", "Kha\u0301c"};
    /**
     * Seven entries. Entry 0 equals autoOptionValues[4][0] and autoOptionValues[9][1], so the same
     * word appears in three places.
     */
    String[] equipCategories = {"T\u00e2\u0301t ca\u0309", "Trang bi\u0323 tr\u0103\u0301ng", "Trang bi\u0323 lu\u0323c",
            "Trang bi\u0323 lam", "Trang bi\u0323 ti\u0301m", "Trang bi\u0323 \u0111o\u0309",
            "Trang bi\u0323 va\u0300ng"};
    /**
     * Three entries, indexes 0 to 2, all two-word phrases.
     */
    String[] sortOptions = {"Theo \u0111\u0103\u0309ng c\u00e2\u0301p", "Theo gia\u0301", "Theo th\u01a1\u0300i gian"};
    /**
     * Four entries. Index 0 is the same string as equipmentTypes[0]. Indexes 1 and 2 equal
     * sectNames[0] and sectNames[1]. Index 3 matches sectNames[2] except for the case of one
     * letter (U+0111 here, U+0110 there), so mapping filter i to sectNames[i - 1] by equals()
     * fails only for the last sect.
     */
    String[] sectFilters = {"Kh\u00f4ng ha\u0323n ch\u00ea\u0301", "Thi\u00ean V\u01b0\u01a1ng", "Ti\u00eau Dao",
            "Ngu\u0303 \u0111\u00f4\u0323c"};
    /**
     * Thirteen entries, index 0 being the shared leading entry also used by sectFilters[0]. That
     * leaves twelve specific entries at indexes 1 to 12.
     */
    String[] equipmentTypes = {"Kh\u00f4ng ha\u0323n ch\u00ea\u0301", "\u0110\u00e2\u0300u kh\u00f4i", "Th\u01b0\u01a1\u0323ng y",
            "H\u00f4\u0323 oa\u0309n", "Qu\u00e2\u0300n", "Gia\u0300y", "D\u00e2y chuy\u00ea\u0300n", "Nh\u00e2\u0303n",
            "Tay phu\u0323", "Vu\u0303 khi\u0301", "A\u0301o khoa\u0301c", "Y\u00eau \u0111a\u0301i",
            "La\u0301 c\u01a1\u0300"};
    /**
     * Eight entries, the last an empty string. Entries 1 to 5 end with an ASCII colon. Entry 6 is
     * a long paragraph containing square-bracketed and semicolon-separated parts.
     */
    String[] spiritTooltips = {"Linh khi\u0301 tr\u01b0\u01a1\u0309ng tha\u0300nh",
            "\u0110i\u00ea\u0309m s\u01b0\u0301c l\u01b0\u0323c tr\u01b0\u01a1\u0309ng tha\u0300nh:",
            "\u0110i\u00ea\u0309m th\u00e2n pha\u0301p tr\u01b0\u01a1\u0309ng tha\u0300nh:",
            "\u0110i\u00ea\u0309m nguy\u00ean khi\u0301 tr\u01b0\u01a1\u0309ng tha\u0300nh:",
            "\u0110i\u00ea\u0309m th\u00ea\u0309 ch\u00e2\u0301t tr\u01b0\u01a1\u0309ng tha\u0300nh:",
            "\u0110i\u00ea\u0309m thu\u00f4\u0323c ti\u0301nh thu \u0111\u01b0\u01a1\u0323c khi th\u0103ng c\u00e2\u0301p:",
            "\u0110i\u00ea\u0309m tr\u01b0\u01a1\u0309ng tha\u0300nh ca\u0300ng cao, \u0111i\u00ea\u0309m thu\u00f4\u0323c ti\u0301nh thu \u0111\u01b0\u01a1\u0323c khi th\u0103ng c\u00e2\u0301p linh khi\u0301 ca\u0300ng nhi\u00ea\u0300u. Th\u00f4ng qua vi\u00ea\u0323c ti\u00eau hao [Linh khi\u0301 tr\u01b0\u01a1\u0309ng tha\u0300nh \u0111an] se\u0303 co\u0301 xa\u0301c su\u00e2\u0301t th\u0103ng c\u00e2\u0301p nh\u00e2\u0301t \u0111i\u0323nh, b\u00e2y gi\u01a1\u0300 cho\u0323n \u0111i\u00ea\u0309m tr\u01b0\u01a1\u0309ng tha\u0300nh cu\u0309a thu\u00f4\u0323c ti\u0301nh;S\u01b0\u0309 du\u0323ng Huy\u00ea\u0300n Nguy\u00ean Phu\u0300 \u0111\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p la\u0323i thu\u00f4\u0323c ti\u0301nh linh khi\u0301 co\u0301 th\u00ea\u0309 nh\u00e2\u0323n la\u0323i thu\u00f4\u0323c ti\u0301nh bi\u0323 t\u00f4\u0309n th\u00e2\u0301t khi n\u00e2ng cao \u0111i\u00ea\u0309m tr\u01b0\u01a1\u0309ng tha\u0300nh th\u00e2\u0301p.",
            ""};
    /**
     * Two entries. Entry 1 ends with a period and entry 0 has no closing punctuation.
     */
    String[] securityTips = {"Ha\u0303y \u0111i\u00ea\u0300n t\u00ean ta\u0300i khoa\u0309n",
            "Ha\u0303y \u0111i\u00ea\u0300n \u0111a\u0301p a\u0301n cho c\u00e2u ho\u0309i ba\u0309o m\u00e2\u0323t m\u00e2\u0323t kh\u00e2\u0309u."};
    /**
     * Three entries beginning with the numbers 12, 24 and 48, each twice the one before. They are
     * strings, so using them as amounts requires parsing the leading digits.
     */
    String[] timeOptions = {"12 gi\u01a1\u0300", "24 gi\u01a1\u0300", "48 gi\u01a1\u0300"};
    /**
     * Four entries, indexes 0 to 3, each a two- or three-word label.
     */
    String[] priceLabels = {"Th\u01b0\u01a1ng ph\u00e2\u0309m \u0111\u00e2\u0301u gia\u0301",
            "Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m", "Gia\u0301 \u0111\u01b0a ra",
            "Th\u01a1\u0300i gian \u0111\u00e2\u0301u gia\u0301"};
    /**
     * Nine entries, indexes 0 to 8.
     */
    String[] searchLabels = {"Ti\u0300m ki\u00ea\u0301m th\u01b0\u01a1ng ph\u00e2\u0309m", "Ti\u0300m ki\u00ea\u0301m t\u00ean",
            "\u0110\u0103\u0309ng c\u00e2\u0301p th\u00e2\u0301p nh\u00e2\u0301t",
            "\u0110\u0103\u0309ng c\u00e2\u0301p cao nh\u00e2\u0301t", "Ph\u00e2n loa\u0323i",
            "Ph\u00e2\u0309m ch\u00e2\u0301t", "S\u0103\u0301p x\u00ea\u0301p", "M\u00f4n pha\u0301i",
            "Vi\u0323 tri\u0301"};
    /**
     * Three entries. Entries 0 and 2 end with an ASCII colon. Entry 1 is a single requirement
     * sentence ending in a period.
     */
    String[] guildCreateTexts = {"Ha\u0303y \u0111i\u00ea\u0300n t\u00ean bang pha\u0301i mu\u00f4\u0301n ta\u0323o:",
            "Y\u00eau c\u00e2\u0300u: \u0110\u00f4\u0323 da\u0300i t\u00ean bang pha\u0309i i\u0301t h\u01a1n 6 ki\u0301 t\u01b0\u0323, kh\u00f4ng \u0111\u01b0\u01a1\u0323c \u0111\u0103\u0323t nh\u01b0\u0303ng t\u00ean nha\u0323y ca\u0309m.",
            "Chi\u0309nh li\u0301 c\u00f4ng ca\u0301o bang pha\u0301i:"};
    /**
     * Two entries. Entry 0 ends with an ASCII colon and entry 1 with a trailing space.
     */
    String[] createNickTexts = {"Ta\u0323o nick nh\u00e2n v\u00e2\u0323t:",
            "Co\u0301 th\u00ea\u0309 l\u00e2\u0301y ki\u0301 t\u01b0\u0323 ti\u00ea\u0301ng Anh, ti\u00ea\u0301ng trung ho\u0103\u0323c ch\u01b0\u0303 s\u00f4\u0301, \u0111\u00f4\u0323 da\u0300i t\u01b0\u0300 1-5 ki\u0301 t\u01b0\u0323 "};
    /**
     * Ten entries alternating between a short heading at even indexes and a prompt ending in an
     * ASCII colon at odd indexes. This gives the pairs (0,1), (2,3), (4,5), (6,7) and (8,9). Entry
     * 0 ends with a space. Entry 8 is the same string as playerMenus[0][6].
     */
    String[] playerSearchTexts = {"Ti\u0300m ki\u00ea\u0301m ng\u01b0\u01a1\u0300i ch\u01a1i ",
            "\u0110i\u00ea\u0300n t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i:", "M\u01a1\u0300i nh\u00e2\u0323p bang",
            "Ha\u0303y \u0111i\u00ea\u0300n t\u00ean nh\u00e2n v\u00e2\u0323t ba\u0323n mu\u00f4\u0301n m\u01a1\u0300i nh\u00e2\u0323p bang:",
            "Ti\u0300m bang pha\u0301i", "Ha\u0303y \u0111i\u00ea\u0300n t\u00ean bang pha\u0301i:",
            "Th\u00eam ha\u0309o h\u01b0\u0303u",
            "\u0110i\u00ea\u0300n t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i mu\u00f4\u0301n th\u00eam:",
            "Th\u00eam va\u0300o danh sa\u0301ch \u0111en",
            "Ha\u0303y \u0111i\u00ea\u0300n t\u00ean mu\u00f4\u0301n th\u00eam va\u0300o danh sa\u0301ch \u0111en:"};
    /**
     * Three entries. The first two end with an ASCII colon, and the third is a complete sentence.
     */
    String[] supportTexts = {"Ha\u0303y \u0111i\u00ea\u0300n do\u0300ng ma\u0301y \u0111i\u00ea\u0323n thoa\u0323i:",
            "Ha\u0303y \u0111i\u00ea\u0300n n\u00f4\u0323i dung v\u00e2\u0301n \u0111\u00ea\u0300 g\u0103\u0323p pha\u0309i:",
            "N\u00ea\u0301u mu\u00f4\u0301n li\u00ean h\u00ea\u0323 b\u00f4\u0323 ph\u00e2\u0323n ch\u0103m so\u0301c kha\u0301ch ha\u0300ng, ha\u0303y go\u0323i \u0111i\u00ea\u0323n t\u01a1\u0301i s\u00f4\u0301 012 3456789"};
    /**
     * Five entries. Entries 1 and 2 carry ASCII colons, unlike the fullwidth colons in
     * loginDialogTexts.
     */
    String[] loginFormLabels = {"\u0110\u0103ng nh\u00e2\u0323p", "Ta\u0300i khoa\u0309n:", "M\u00e2\u0323t kh\u00e2\u0309u:",
            "Loa\u0323i ta\u0300i khoa\u0309n", "Nh\u01a1\u0301 m\u00e2\u0323t kh\u00e2\u0309u"};
    /**
     * Five entries. Entry 1 is a full sentence, and entries 2 to 4 end with an ASCII colon.
     */
    String[] registerFormLabels = {"\u0110\u0103ng ki\u0301",
            "Ha\u0303y xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n, \u0111\u00f4\u0323 da\u0300i chi\u0309 \u0111\u01b0\u01a1\u0323c t\u01b0\u0300 6-16 ki\u0301 t\u01b0\u0323.",
            "Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", "\u0110i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u:",
            "Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:"};
    /**
     * Eight entries. Entries 1 to 3 each place a digit before the fullwidth colon U+FF1A. Entry 6
     * ends with a space, and entry 7 ends with one as well.
     */
    String[] passwordProtectionTexts = {"Ba\u0309o v\u00ea\u0323 m\u00e2\u0323t kh\u00e2\u0309u",
            "C\u00e2u ho\u0309i 1\uff1aHo\u0323 t\u00ean cu\u0309a ba\u0323n la\u0300 gi\u0300?",
            "C\u00e2u ho\u0309i 2\uff1aNha\u0300 ba\u0323n \u01a1\u0309 \u0111\u00e2u?",
            "C\u00e2u ho\u0309i 3\uff1aS\u00f4\u0301 ch\u01b0\u0301ng minh th\u01b0 cu\u0309a ba\u0323n la\u0300 bao nhi\u00eau?",
            "Tra\u0309 l\u01a1\u0300i", "L\u00e2\u0301y la\u0323i ta\u0300i khoa\u0309n",
            "Ha\u0303y \u0111i\u00ea\u0300n ta\u0300i khoa\u0309n ",
            "Ha\u0303y tra\u0309 l\u01a1\u0300i nh\u01b0\u0303ng c\u00e2u ho\u0309i sau \u0111\u00ea\u0309 l\u00e2\u0301y la\u0323i m\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n "};
    /**
     * Three entries. Entry 0 begins with a space. Entry 2 uses the fullwidth comma U+FF0C and ends
     * with a space.
     */
    String[] unlockTradePasswordTexts = {" M\u01a1\u0309 kho\u0301a m\u00e2\u0323t kh\u00e2\u0309u",
            "Ha\u0303y \u0111i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch ",
            "M\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i \u0111ang \u0111\u01b0\u01a1\u0323c ba\u0309o v\u00ea\u0323\uff0c\u0111\u00ea\u0309 \u0111a\u0309m ba\u0309o an toa\u0300n v\u00ea\u0300 giao di\u0323ch, ba\u0323n pha\u0309i m\u01a1\u0309 kho\u0301a m\u01a1\u0301i co\u0301 th\u00ea\u0309 th\u01b0\u0323c hi\u00ea\u0323n thao ta\u0301c ti\u00ea\u0301p theo "};
    /**
     * Three entries. Entry 0 begins with a space and entry 1 ends with one.
     */
    String[] resetPasswordTexts = {" Ta\u0323o la\u0323i m\u00e2\u0323t kh\u00e2\u0309u",
            "Ha\u0303y \u0111i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i ",
            "Ha\u0303y xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u"};
    /**
     * Five entries. Entry 3 quotes recreateTradePasswordTexts[0] verbatim between angle brackets,
     * so renaming that title leaves this text out of step until it is edited. Entries 0, 2, 3 and
     * 4 end with a space. Entry 3 uses the fullwidth comma U+FF0C.
     */
    String[] cancelTradePasswordTexts = {"Hu\u0309y m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch ",
            "Ha\u0303y \u0111i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch cu\u0303:",
            "\u0110i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch cu\u0303 ",
            "\u0110\u00f4\u0323 da\u0300i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch la\u0300 6 ki\u0301 t\u01b0\u0323 s\u00f4\u0301\uff0csau khi hu\u0309y m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch ba\u0323n co\u0301 th\u00ea\u0309 cho\u0323n <Ta\u0323o la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch>\u0111\u00ea\u0309 va\u0300o giao di\u00ea\u0323n ta\u0323o la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch. ",
            "Chu\u0301 y\u0301:N\u00ea\u0301u nh\u01b0 hu\u0309y m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch thi\u0300 se\u0303 kh\u00f4ng th\u00ea\u0309 ba\u0309o \u0111a\u0309m an toa\u0300n cho nh\u01b0\u0303ng ta\u0300i sa\u0309n trong ta\u0300i khoa\u0309n cu\u0309a ba\u0323n "};
    /**
     * Four entries. Entry 0 is quoted between angle brackets inside createTradePasswordTexts[3].
     * Entry 3 begins and ends with a space.
     */
    String[] changeTradePasswordTexts = {"\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch",
            "M\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch m\u01a1\u0301i:",
            "\u0110i\u00ea\u0300n la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch m\u01a1\u0301i:",
            " \u0110\u00f4\u0323 da\u0300i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch la\u0300 6 ki\u0301 t\u01b0\u0323 s\u00f4\u0301 "};
    /**
     * Three entries. Entry 2 begins with a space and quotes entry 0 between angle brackets, with
     * an extra space after the opening bracket, so that bracketed text is not equal to entry 0.
     */
    String[] recreateTradePasswordTexts = {"Ta\u0323o la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch",
            "\u0110i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch cu\u0303:",
            " \u0110i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch cu\u0303, \u0111\u00f4\u0323 da\u0300i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch la\u0300 6 ki\u0301 t\u01b0\u0323 s\u00f4\u0301, sau khi hu\u0309y bo\u0309 m\u00e2\u0323t kh\u00e2\u0309u ba\u0323n co\u0301 th\u00ea\u0309 cho\u0323n< Ta\u0323o la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch> \u0111\u00ea\u0309 va\u0300o giao di\u00ea\u0323n ta\u0323o la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch."};
    /**
     * Four entries. Entry 1 begins with a space. Entries 1 and 2 end with an ASCII colon.
     */
    String[] createTradePasswordTexts = {"Ta\u0323o m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch",
            " Ta\u0323o m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch:",
            "Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch:",
            "M\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch la\u0300 6 ch\u01b0\u0303 s\u00f4\u0301, thi\u00ea\u0301p l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch xong l\u00e2\u0300n \u0111\u00e2\u0300u giao di\u0323ch khi \u0111\u0103ng nh\u00e2\u0323p tro\u0300 ch\u01a1i ba\u0323n pha\u0309i \u0111i\u00ea\u0300n va\u0300o m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch, cho\u0323n <\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch>\u0111\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p la\u0323i m\u00e2\u0323t kh\u00e2\u0309u giao di\u0323ch"};
    /**
     * Fifteen entries, indexes 0 to 14. Entries 1 and 3 end with three ASCII dots rather than a
     * single ellipsis char. Entries 12 and 14 end with a space.
     */
    String[] loadingTexts = {"Ph\u00e2n ti\u0301ch ta\u0300i nguy\u00ean", "\u0110ang \u0111o\u0323c...",
            "Load th\u00eam hi\u0300nh \u0111\u00f4\u0323ng", "\u0110ang truy\u00ea\u0300n tin...",
            "Kh\u01a1\u0309i ta\u0323o tro\u0300 ch\u01a1i", "S\u00f4\u0301 li\u00ea\u0323u y\u00eau c\u00e2\u0300u",
            "Load th\u00eam ba\u0309n \u0111\u00f4\u0300",
            "Ba\u0309n \u0111\u00f4\u0300 nho\u0309 y\u00eau c\u00e2\u0300u",
            "Kh\u01a1\u0309i ta\u0323o s\u00f4\u0301 li\u00ea\u0323u",
            "Load th\u00eam s\u00f4\u0301 li\u00ea\u0323u ke\u0309 \u0111i\u0323ch",
            "Load th\u00eam s\u00f4\u0301 li\u00ea\u0323u NPC",
            "\u0110o\u0323c tra\u0323ng tha\u0301i \u0111\u00f4\u0300 v\u00e2\u0323t",
            "\u0110ang \u0111o\u0323c s\u00f4\u0301 li\u00ea\u0323u ng\u01b0\u01a1\u0300i ch\u01a1i ",
            "Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c danh sa\u0301ch server",
            "\u0110ang y\u00eau c\u00e2\u0300u s\u00f4\u0301 li\u00ea\u0323u gamer "};
    /**
     * Five entries. Entries 2 and 3 are fragments with a level value expected between them. Entry
     * 3 begins with a word followed by the ellipsis U+2026 and ends with the fullwidth exclamation
     * mark U+FF01, which entry 1 also uses. Entry 0 ends with a space.
     */
    String[] attackWarnings = {"Ba\u0323n \u0111ang trong tra\u0323ng tha\u0301i ba\u0309o v\u00ea\u0323 ho\u0300a bi\u0300nh ",
            "\u0110\u00f4\u0301i ph\u01b0\u01a1ng trong tra\u0323ng tha\u0301i ba\u0309o v\u00ea\u0323 ho\u0300a bi\u0300nh\uff01",
            "Ba\u0323n pha\u0309i \u0111a\u0323t",
            "c\u00e2\u0301p\u2026 m\u01a1\u0301i co\u0301 th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng mu\u0323c ti\u00eau\uff01",
            "Gamer na\u0300y \u0111\u01b0\u01a1\u0323c ba\u0309o v\u00ea\u0323, kh\u00f4ng th\u00ea\u0309 t\u00e2\u0301n c\u00f4ng"};
    /**
     * Three entries, each a single instruction sentence without closing punctuation.
     */
    String[] autoHints = {"Nh\u00e2\u0301n va\u0300o hi\u0300nh avata go\u0301c tra\u0301i phi\u0301a tr\u00ean \u0111\u00ea\u0309 b\u00e2\u0323t t\u0103\u0301t ch\u01b0\u0301c n\u0103ng auto",
            "Nh\u00e2\u0301n phi\u0301m ph\u01b0\u01a1ng h\u01b0\u01a1\u0301ng b\u00e2\u0301t ki\u0300 \u0111\u00ea\u0309 t\u0103\u0301t ch\u01b0\u0301c n\u0103ng auto",
            "Nh\u00e2\u0301n phi\u0301m pha\u0309i \u0111\u00ea\u0309 t\u0103\u0301t ch\u01b0\u0301c n\u0103ng ti\u0300m \u0111\u01b0\u01a1\u0300ng"};
    /**
     * Eight entries. Entries 2, 4, 5 and 6 end with a colon and a space, so a value appended
     * directly stays separated by one space. Entry 3 is wrapped in parentheses.
     */
    String[] characterInfoLabels = {"Kh\u00f4ng", "Th\u00f4ng tin nh\u00e2n v\u00e2\u0323t", "T\u00ean: ", "(Xo\u0301a)",
            "Gi\u01a1\u0301i ti\u0301nh: ", "\u0110\u0103\u0309ng c\u00e2\u0301p: ", "M\u00f4n pha\u0301i: ",
            "Ha\u0303y cho\u0323n nh\u00e2n v\u00e2\u0323t bannj mu\u00f4\u0301n \u0111o\u0301ng vai."};
    /**
     * Five entries. Entries 0 and 1 end with an ASCII colon, and entry 2 ends with an exclamation
     * mark.
     */
    String[] inlayTexts = {"Xa\u0301c xu\u00e2\u0301t tha\u0300nh c\u00f4ng:", "Ng\u00e2n l\u01b0\u01a1\u0323ng ti\u00eau hao:",
            "Ha\u0303y th\u00eam trang bi\u0323 ba\u0323n mu\u00f4\u0301n kha\u0309m na\u0323m, ba\u0309o tha\u0323ch se\u0303 n\u00e2ng cao thu\u00f4\u0323c ti\u0301nh chi\u00ea\u0301n \u0111\u00e2\u0301u cu\u0309a trang bi\u0323!",
            "Trang bi\u0323 na\u0300y chi\u0309 co\u0301 th\u00ea\u0309 kha\u0309m na\u0323m",
            "Ba\u0309o tha\u0323ch ma\u0300u"};
    /**
     * Three entries, indexes 0 to 2, each one or two words.
     */
    String[] tradeLockStates = {"Giao di\u0323ch", "Ch\u01b0a kho\u0301a", "\u0110a\u0303 kho\u0301a"};
    /**
     * Two entries, indexes 0 and 1.
     */
    String[] unlockStates = {"Ch\u01b0a m\u01a1\u0309", "Co\u0301 th\u00ea\u0309 m\u01a1\u0309"};
    /**
     * Three entries. Entry 2 contains the ASCII char '#'.
     */
    String[] autoSetupTexts = {"Thi\u00ea\u0301t l\u00e2\u0323p ti\u0301nh n\u0103ng auto",
            "Nh\u00e2\u0301n phi\u0301m b\u00e2\u0301t ki\u0300 \u0111\u00ea\u0309 \u0111o\u0301ng",
            "Nh\u00e2\u0301n phi\u0301m # \u0111\u00ea\u0309 b\u0103\u0301t \u0111\u00e2\u0300u auto"};
    /**
     * Two entries. Entry 1 is enclosed in ASCII square brackets.
     */
    String[] serverSelectLabels = {"Cho\u0323n server", "[L\u00e2\u0300n tr\u01b0\u01a1\u0301c]"};
    /**
     * Three entries. Entry 1 wraps a key name in ASCII single quotes. Entry 2 uses a spaced hyphen
     * between its two parts.
     */
    String[] missionLabels = {"Chi ti\u00ea\u0301t nhi\u00ea\u0323m vu\u0323",
            "Nh\u00e2\u0301n'Phi\u0301m xa\u0301c nh\u00e2\u0323n'\u0111\u00ea\u0309 tra\u0309 l\u01a1\u0300i",
            "Phi\u0301m xa\u0301c nh\u00e2\u0323n - ki\u00ea\u0309m tra v\u00e2\u0323t ph\u00e2\u0309m"};
    /**
     * Two entries, indexes 0 and 1.
     */
    String[] productInfoLabels = {"Th\u00f4ng tin sa\u0309n ph\u00e2\u0309m", "Th\u00f4ng tin ph\u00f4\u0301i ph\u01b0\u01a1ng"};
    /**
     * Two fragments meant to be read in order around another piece of text. Entry 0 has no
     * trailing space and entry 1 ends with a question mark.
     */
    String[] tradeConfirm = {"Ba\u0323n ch\u0103\u0301c ch\u0103\u0301n mu\u00f4\u0301n", "na\u0323p xu kh\u00f4ng?"};
    /**
     * Three entries. Entries 0 and 2 end with an ASCII exclamation mark.
     */
    String[] skillErrors = {"\u0110i\u00ea\u0309m pha\u0301p l\u01b0\u0323c kh\u00f4ng \u0111u\u0309!",
            "Ki\u0303 n\u0103ng na\u0300y v\u00e2\u0303n ch\u01b0a la\u0300m la\u0323nh",
            "\u01a0\u0309 tra\u0323ng tha\u0301i m\u0103\u0323c \u0111i\u0323nh kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng ca\u0301c ki\u0303 n\u0103ng!"};
    /**
     * Four entries. Entry 2 ends with an exclamation mark and a space. Entry 3 ends with the
     * fullwidth exclamation mark U+FF01.
     */
    String[] itemErrors = {"V\u00e2\u0323t ph\u00e2\u0309m na\u0300y v\u00e2\u0303n ch\u01b0a la\u0300m la\u0323nh",
            "S\u00f4\u0301 l\u01b0\u01a1\u0323ng v\u00e2\u0323t ph\u00e2\u0309m na\u0300y kh\u00f4ng \u0111u\u0309",
            "\u0110i\u00ea\u0309m sinh m\u00ea\u0323nh cu\u0309a ba\u0323n \u0111a\u0303 \u0111u\u0309! ",
            "\u0110i\u00ea\u0309m pha\u0301p l\u01b0\u0323c cu\u0309a ba\u0323n \u0111a\u0303 \u0111u\u0309\uff01"};
    /**
     * Three entries, each ending with an ASCII exclamation mark.
     */
    String[] upgradeErrors = {"Ba\u0323n \u0111a\u0303 th\u00eam trang bi\u0323 mu\u0323c ti\u00eau luy\u00ea\u0323n ho\u0301a!",
            "Ha\u0303y th\u00eam trang bi\u0323 mu\u0323c ti\u00eau luy\u00ea\u0323n ho\u0301a!",
            "Ha\u0303y hoa\u0300n chi\u0309nh trang bi\u0323 mu\u0323c ti\u00eau luy\u00ea\u0323n ho\u0301a va\u0300 trang bi\u0323 nguy\u00ean li\u00ea\u0323u luy\u00ea\u0323n ho\u0301a!"};
    /**
     * Five entries. Entry 1 ends with no punctuation and entry 2 starts without a leading space.
     * Entries 0, 3 and 4 are complete sentences ending in a period.
     */
    String[] mailErrors = {"Th\u01b0 na\u0300y kh\u00f4ng g\u01b0\u0309i ti\u00ea\u0300n va\u0300ng.",
            "Nh\u00e2\u0323n v\u00e2\u0323t ph\u00e2\u0309m na\u0300y, se\u0303 bi\u0323 kh\u00e2\u0301u tr\u01b0\u0300",
            "Ti\u00ea\u0300n va\u0300ng, ba\u0323n ch\u0103\u0301c mu\u00f4\u0301n nh\u00e2\u0323n v\u00e2\u0323t ph\u00e2\u0309m na\u0300y kh\u00f4ng?",
            "Th\u01b0 na\u0300y kh\u00f4ng co\u0301 \u0111i\u0300nh ke\u0300m.",
            "\u0110\u00e2y la\u0300 b\u01b0\u0301c th\u01b0 m\u01a1\u0301i nh\u00e2\u0301t."};
    /**
     * Five entries. Entry 0 ends with an ASCII colon and entry 4 with a question mark.
     */
    String[] mailSendErrors = {"Ha\u0303y \u0111i\u00ea\u0300n s\u00f4\u0301 ti\u00ea\u0300n ba\u0323n mu\u00f4\u0301n g\u01b0\u0309i:",
            "Ti\u00ea\u0300n cu\u0309a ba\u0323n kh\u00f4ng \u0111u\u0309.",
            "Chu\u0309 \u0111\u00ea\u0300 cu\u0309a th\u01b0 kh\u00f4ng \u0111\u01b0\u01a1\u0323c bo\u0309 tr\u00f4\u0301ng.",
            "V\u00e2\u0323t ph\u00e2\u0309m na\u0300y \u0111a\u0303 bi\u0323 kho\u0301a, kh\u00f4ng th\u00ea\u0309 \u0111i\u0301nh ke\u0300m",
            "Ba\u0323n co\u0301 hu\u0309y th\u01b0 na\u0300y kh\u00f4ng?"};
    /**
     * Two entries. Entry 1 is the same string as tradeItemErrors[9], and it matches
     * deleteErrors[1] except for that entry's leading space.
     */
    String[] splitErrors = {"Ha\u0303y \u0111i\u00ea\u0300n s\u00f4\u0301 l\u01b0\u01a1\u0323ng v\u00e2\u0323t ph\u00e2\u0309m ba\u0323n mu\u00f4\u0301n ta\u0301ch:",
            "S\u00f4\u0301 l\u01b0\u01a1\u0323ng v\u00e2\u0323t ph\u00e2\u0309m kh\u00f4ng \u0111u\u0309."};
    /**
     * Two entries. Entry 1 begins with a space, so it does not equal splitErrors[1] even though
     * the visible words match.
     */
    String[] deleteErrors = {"Ha\u0303y \u0111i\u00ea\u0300n s\u00f4\u0301 l\u01b0\u01a1\u0323ng v\u00e2\u0323t ph\u00e2\u0309m mu\u00f4\u0301n xo\u0301a:",
            " S\u00f4\u0301 l\u01b0\u01a1\u0323ng v\u00e2\u0323t ph\u00e2\u0309m kh\u00f4ng \u0111u\u0309."};
    /**
     * Ten entries containing fragments. Entries 2, 3 and 7 begin with a vertical bar and two
     * digits. Entry 6 ends with an opening square bracket. Entries 3 and 7, which are equal
     * strings, begin right after that marker with the closing bracket and a comma. Entry 9 equals
     * splitErrors[1].
     */
    String[] tradeItemErrors = {"Mua hay kh\u00f4ng", "Ca\u0301i, ba\u0323n se\u0303 m\u00e2\u0301t ti\u00ea\u0300n",
            "|00co\u0301 ba\u0301n kh\u00f4ng", "|00],Ba\u0323n se\u0303 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c",
            "Ha\u0303y \u0111i\u00ea\u0300n va\u0301o s\u00f4\u0301 l\u01b0\u01a1\u0323ng mu\u00f4\u0301n mua:",
            "Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n.", "Co\u0301 ba\u0301n 1 ca\u0301i kh\u00f4ng[",
            "|00],Ba\u0323n se\u0303 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c",
            "Ha\u0303y \u0111i\u00ea\u0300n s\u00f4\u0301 l\u01b0\u01a1\u0323ng mu\u00f4\u0301n ba\u0301n:",
            "S\u00f4\u0301 l\u01b0\u01a1\u0323ng v\u00e2\u0323t ph\u00e2\u0309m kh\u00f4ng \u0111u\u0309."};
    /**
     * Thirteen entries. Entries 0, 6, 9 and 10 are equal strings. Entries 2 and 3 carry the same
     * sentence with a leading space, and entry 2 also ends its quoted word with an extra
     * apostrophe. So these six slots are not interchangeable under equals(), and rewording the
     * sentence means editing each one. Entries 4 and 7 end with an ASCII colon.
     */
    String[] tradeLockErrors = {"Ba\u0323n \u0111a\u0303 kho\u0301a v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch, n\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i, ha\u0303y cho\u0323n 'M\u01a1\u0309 kho\u0301a'!",
            "Chi\u0309 sau khi 2 b\u00ean \u0111\u00ea\u0300u kho\u0301a giao di\u0323ch, m\u01a1\u0301i co\u0301 th\u00ea\u0309 ti\u00ea\u0301n ha\u0300nh 'Giao di\u0323ch'!",
            " Ba\u0323n \u0111a\u0303 kho\u0301a v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch, n\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i, ha\u0303y cho\u0323n 'M\u01a1\u0309 kho\u0301a''!",
            " Ba\u0323n \u0111a\u0303 kho\u0301a v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch, n\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i, ha\u0303y cho\u0323n 'M\u01a1\u0309 kho\u0301a'!",
            "\u0110i\u00ea\u0300n va\u0300o s\u00f4\u0301 ti\u00ea\u0300n mu\u00f4\u0301n giao di\u0323ch:",
            "Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n.",
            "Ba\u0323n \u0111a\u0303 kho\u0301a v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch, n\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i, ha\u0303y cho\u0323n 'M\u01a1\u0309 kho\u0301a'!",
            "\u0110i\u00ea\u0300n va\u0300o s\u00f4\u0301 xu mu\u00f4\u0301n giao di\u0323ch:",
            "Xu kh\u00f4ng \u0111u\u0309.",
            "Ba\u0323n \u0111a\u0303 kho\u0301a v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch, n\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i, ha\u0303y cho\u0323n 'M\u01a1\u0309 kho\u0301a'!",
            "Ba\u0323n \u0111a\u0303 kho\u0301a v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch, n\u00ea\u0301u mu\u00f4\u0301n thay \u0111\u00f4\u0309i, ha\u0303y cho\u0323n 'M\u01a1\u0309 kho\u0301a'!",
            "V\u00e2\u0323t ph\u00e2\u0309m na\u0300y \u0111a\u0303 bi\u0323 kho\u0301a kh\u00f4ng th\u00ea\u0309 ti\u00ea\u0301n ha\u0300nh giao di\u0323ch!",
            "Ba\u0323n co\u0301 ch\u0103\u0301c mu\u00f4\u0301n hu\u0309y l\u00e2\u0300n giao di\u0323ch na\u0300y kh\u00f4ng?"};
    /**
     * Three entries. None ends with a period or other closing punctuation.
     */
    String[] reconnectTexts = {"\u0110ang kh\u01a1\u0309i ta\u0323o la\u0323i thi\u00ea\u0301t l\u00e2\u0323p ma\u0323ng",
            "L\u00e2\u0300n \u0111\u00e2\u0300u li\u00ean k\u00ea\u0301t ma\u0323ng m\u00e2\u0301t kha\u0301 nhi\u00ea\u0300u th\u01a1\u0300i gian",
            "Xin ha\u0303y \u0111\u01a1\u0323i"};
    /**
     * Ten entries, each starting with a vertical bar and two digits: 00 for indexes 0 to 4, 02 for
     * 5 to 7 and 01 for 8 and 9. Those three chars count in length(). This array lines up by
     * position with the ten rows of autoOptionValues and the ten entries of autoOptionHelp.
     */
    String[] autoOptionNames = {"|00T\u01b0\u0323 \u0111\u00f4\u0323ng h\u00f4\u0300i huy\u00ea\u0301t",
            "|00T\u01b0\u0323 \u0111\u00f4\u0323ng h\u00f4\u0300i lam", "|00\u01afu ti\u00ean du\u0300ng",
            "|00T\u01b0\u0323 \u0111\u00f4\u0323ng l\u00e2\u0323p \u0111\u00f4\u0323i",
            "|00T\u01b0\u0323 \u0111\u00f4\u0323ng thu nh\u0103\u0323t",
            "|02T\u01b0\u0323 \u0111\u00f4\u0323ng s\u01b0\u0309a",
            "|02T\u01b0\u0323 \u0111\u00f4\u0323ng ti\u0301ch linh",
            "|02T\u01b0\u0323 \u0111\u00f4\u0323ng phu\u0323c h\u00f4\u0300i ta\u0323i ch\u00f4\u0303",
            "|01T\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 nhi\u00ea\u0323m vu\u0323",
            "|01T\u01b0\u0323 \u0111\u00f4\u0323ng nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323"};
    /**
     * Ten rows with lengths 10, 10, 2, 2, 4, 2, 2, 2, 2 and 6. In rows 0 and 1 the entry at index
     * k names a percentage of (k + 1) times 10. So index 0 gives 10 percent and index 9 gives 100
     * percent. Rows 5 to 8 hold the same two strings in separate arrays. Row 9 begins with the
     * same word that ends row 3, and its index 1 equals equipCategories[0].
     */
    String[][] autoOptionValues = {{"Th\u00e2\u0301p h\u01a1n 10%", "Th\u00e2\u0301p h\u01a1n 20%", "Th\u00e2\u0301p h\u01a1n 30%",
            "Th\u00e2\u0301p h\u01a1n 40%", "Th\u00e2\u0301p h\u01a1n 50%", "Th\u00e2\u0301p h\u01a1n 60%",
            "Th\u00e2\u0301p h\u01a1n 70%", "Th\u00e2\u0301p h\u01a1n 80%", "Th\u00e2\u0301p h\u01a1n 90%",
            "Th\u00e2\u0301p h\u01a1n 100%"},
            {"Th\u00e2\u0301p h\u01a1n 10%", "Th\u00e2\u0301p h\u01a1n 20%", "Th\u00e2\u0301p h\u01a1n 30%",
            "Th\u00e2\u0301p h\u01a1n 40%", "Th\u00e2\u0301p h\u01a1n 50%", "Th\u00e2\u0301p h\u01a1n 60%",
            "Th\u00e2\u0301p h\u01a1n 70%", "Th\u00e2\u0301p h\u01a1n 80%", "Th\u00e2\u0301p h\u01a1n 90%",
            "Th\u00e2\u0301p h\u01a1n 100%"},
            {"D\u01b0\u01a1\u0323c thu\u0309y c\u00e2\u0301p th\u00e2\u0301p",
            "D\u01b0\u01a1\u0323c thu\u0309y c\u00e2\u0301p cao"},
            {"Ch\u00e2\u0301p nh\u00e2\u0323n", "T\u01b0\u0300 ch\u00f4\u0301i l\u00e2\u0323p \u0111\u00f4\u0323i"},
            {"T\u00e2\u0301t ca\u0309", "Trang bi\u0323 xanh tr\u01a1\u0309 l\u00ean",
            "Trang bi\u0323 lam tr\u01a1\u0309 l\u00ean", "Trang bi\u0323 ti\u0301m tr\u01a1\u0309 l\u00ean"},
            {"Co\u0301", "Kh\u00f4ng"}, {"Co\u0301", "Kh\u00f4ng"}, {"Co\u0301", "Kh\u00f4ng"},
            {"Co\u0301", "Kh\u00f4ng"},
            {"Kh\u00f4ng", "T\u00e2\u0301t ca\u0309", "Chu\u0309 tuy\u00ea\u0301n", "Chi tuy\u00ea\u0301n",
            "H\u0103\u0300ng nga\u0300y", "Tu\u00e2\u0300n hoa\u0300n"}};
    /**
     * Ten entries, parallel by index to autoOptionNames and autoOptionValues; entry 1 begins with
     * a space. The values 20 quoted in entries 5 and 6 are message text only; nothing in this
     * interface compares against them.
     */
    String[] autoOptionHelp = {"Khi l\u01b0\u01a1\u0323ng ma\u0301u cu\u0309a nh\u00e2n v\u00e2\u0323t gia\u0309m \u0111\u00ea\u0301n ph\u00e2\u0300n tr\u0103m ba\u0323n thi\u00ea\u0301t l\u00e2\u0323p, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 t\u01b0\u0323 d\u00f4\u0323ng du\u0300ng huy\u00ea\u0301t ph\u00e2\u0309m h\u00f4\u0300i phu\u0323c \u0111i\u00ea\u0309m kinh nghi\u00ea\u0323m cho ba\u0323n, ha\u0303y \u0111a\u0309m ba\u0309o trong ha\u0300nh trang cu\u0309a ba\u0323n lu\u00f4n co\u0301 s\u0103\u0303n huy\u00ea\u0301t ph\u00e2\u0309m.",
            " Khi ma l\u01b0\u0323c cu\u0309a nh\u00e2n v\u00e2\u0323t gia\u0309m \u0111\u00ea\u0301n ph\u00e2\u0300n tr\u0103m ba\u0323n thi\u00ea\u0301t l\u00e2\u0323p, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 t\u01b0\u0323 d\u00f4\u0323ng du\u0300ng huy\u00ea\u0301t ph\u00e2\u0309m h\u00f4\u0300i phu\u0323c \u0111i\u00ea\u0309m ma l\u01b0\u0323c cho ba\u0323n, ha\u0303y \u0111a\u0309m ba\u0309o trong ha\u0300nh trang cu\u0309a ba\u0323n lu\u00f4n co\u0301 s\u0103\u0303n lam d\u01b0\u01a1\u0323c.",
            "Khi thi\u00ea\u0301t l\u00e2\u0323p t\u01b0\u0323 \u0111\u00f4\u0323ng h\u00f4\u0300i huy\u00ea\u0301t ho\u0103\u0323c h\u00f4\u0300i lam, \u01b0u ti\u00ean s\u01b0\u0309 du\u0323ng \u0111\u0103\u0309ng c\u00e2\u0301p cu\u0309a d\u01b0\u01a1\u0323c thu\u0309y.",
            "Thi\u00ea\u0301t l\u00e2\u0323p trong khi auto co\u0301 ch\u00e2\u0323p nh\u00e2\u0323n l\u01a1i m\u01a1\u0300i l\u00e2\u0323p \u0111\u00f4\u0323i cu\u0309a gamer kha\u0301c hay kh\u00f4ng.",
            "T\u01b0\u0323 \u0111\u00f4\u0323ng thu nh\u0103\u0323t v\u00e2\u0323t ph\u00e2\u0309m co\u0301 ch\u00e2\u0301t l\u01b0\u01a1\u0323ng \u0111a\u0303 \u0111\u01b0\u01a1\u0323c sa\u0300ng lo\u0323c, ch\u00e2\u0301t l\u01b0\u01a1\u0323ng trang bi\u0323 chia tha\u0300nh tr\u0103\u0301ng, lu\u0323c, lam ti\u0301m....",
            "Khi \u0111\u00f4\u0323 b\u00ea\u0300n trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i nh\u00e2n v\u00e2\u0323t th\u00e2\u0301p h\u01a1n 20, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 t\u01b0\u0323 \u0111\u00f4\u0301ng s\u01b0\u0309a ch\u01b0\u0303a t\u00e2\u0301t ca\u0309 trang bi\u0323, \u0111i\u00ea\u0300u ki\u00ea\u0323n tr\u01b0\u01a1\u0301c ti\u00ean la\u0300 ba\u0323n pha\u0309i co\u0301 \u0111u\u0309 Thi\u00ean c\u00f4ng phu\u0300. Ch\u01b0\u0301c n\u0103ng na\u0300y chi\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i Vip m\u01a1\u0301i \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng.",
            "Khi \u0111i\u00ea\u0309m linh khi\u0301 cu\u0309a linh khi\u0301 th\u00e2\u0301p h\u01a1n 20, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng b\u00f4\u0309 sung th\u00eam \u0111i\u00ea\u0309m linh khi\u0301 hi\u00ea\u0323n ta\u0323i, \u0111i\u00ea\u0300u ki\u00ea\u0323n tr\u01b0\u01a1\u0301c ti\u00ean la\u0300 ba\u0323n pha\u0309i co\u0301 \u0111u\u0309 Phong th\u00e2\u0300n tha\u0323ch. Ch\u01b0\u0301c n\u0103ng na\u0300y chi\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i Vip m\u01a1\u0301i \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng.",
            "T\u01b0\u0323 \u0111\u00f4\u0323ng phu\u0323c h\u00f4\u0300i ta\u0323i ch\u00f4\u0303, chi\u0309 \u0111\u00ea\u0301n khi ba\u0323n du\u0300ng h\u00ea\u0301t Hoa\u0300n h\u00f4\u0300n \u0111an. Ch\u01b0\u0301c n\u0103ng na\u0300y chi\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i Vip m\u01a1\u0301i \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng.",
            "Sau khi hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323 se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 nhi\u00ea\u0323m vu\u0323. Ch\u01b0\u0301c n\u0103ng na\u0300y chi\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i Vip c\u00e2\u0301p cao m\u01a1\u0301i \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng.",
            "T\u01b0\u0323 \u0111\u00f4\u0323ng nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323 ti\u00ea\u0301p theo sau nhi\u00ea\u0323m vu\u0323 \u0111a\u0303 hoa\u0300n tha\u0300nh. Ch\u01b0\u0301c n\u0103ng na\u0300y chi\u0309 co\u0301 Vip cao c\u00e2\u0301p m\u01a1\u0301i \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng."};
    /**
     * Six entries. Entries 0 and 2 end with the fullwidth colon U+FF1A, and entry 1 ends with a
     * space.
     */
    String[] chatLabels = {"No\u0301i v\u01a1\u0301i ba\u0323n\uff1a", "Ba\u0323n ", "No\u0301i v\u01a1\u0301i\uff1a",
            "\u0110u\u0301ng", "Ho\u0323 t\u00ean", "Nhi\u00ea\u0323m vu\u0323"};
    /**
     * Three entries. Entry 0 ends with a space. Entry 2 contains two consecutive spaces inside the
     * sentence, which add to its length() and width.
     */
    String[] restoreLabels = {"Ch\u01b0\u0301c n\u0103ng phu\u0323c h\u00f4\u0300i nh\u00e2n v\u00e2\u0323t ch\u01b0a m\u01a1\u0309 ",
            "Co\u0301 xo\u0301a nh\u00e2n v\u00e2\u0323t na\u0300y kh\u00f4ng?",
            "Co\u0301 mu\u00f4\u0301n phu\u0323c vi\u0323 cho nh\u00e2n v\u00e2\u0323t hi\u00ea\u0323n ta\u0323i kh\u00f4ng?sau khi phu\u0323c vi\u0323 nh\u00e2n v\u00e2\u0323t se\u0303  xu\u00e2\u0301t hi\u00ea\u0323n ta\u0323i n\u01a1i phu\u0323c sinh \u01a1\u0309 ba\u0309n \u0111\u00f4\u0300 phi\u0301a tr\u01b0\u01a1\u0301c"};
    /**
     * Two entries. Entry 0 wraps a word in curly quotes and ends with a space. Entry 1 is a
     * question ending in a question mark.
     */
    String[] logoutTexts = {"\u0110\u0103ng nh\u00e2\u0323p nhah th\u00e2\u0301t ba\u0323i, ha\u0303y cho\u0323n\u201d\u0110\u0103ng nh\u00e2\u0323p\u201d \u0111\u00ea\u0309 va\u0300o ch\u01a1i game! ",
            "Ba\u0323n mu\u00f4\u0301n thoa\u0301t game hay kh\u00f4ng?"};
    /**
     * Three entries. Entry 0 ends with an opening square bracket and entry 1 starts with the
     * closing one, so text placed between them appears inside the brackets.
     */
    String[] spiritTexts = {"Th\u01b0\u0323c s\u01b0\u0323 mu\u00f4\u0301n th\u00eam ch\u00f4\u0303 tr\u00f4\u0301ng ki\u0303 n\u0103ng linh khi\u0301 kh\u00f4ng [",
            "]cu\u0309a linh khi\u0301 kh\u00f4ng?",
            "Co\u0301 dung c\u00f4ng cu\u0323 \u0111\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p la\u0323i \u0111i\u00ea\u0309m s\u00f4\u0301 linh khi\u0301 cu\u0309a ba\u0323n kh\u00f4ng?"};
    /**
     * Declared last, so its initializer runs after every other field initializer in this
     * interface. Its value comes from initReady. Outside this interface's own initialization it
     * reads true. Code that runs during that initialization, such as the UiPainter.formatColorCode
     * call made for spiritOptions, would still see the default false here.
     */
    boolean ready = initReady();

    /**
     * Static interface method, implicitly public and not inherited by implementing classes, so it
     * is called as GameTextResources.createChangePasswordLabels(). Each call returns a new
     * five-element array. A second call therefore returns an array that is not ==
     * changePasswordLabels, although Arrays.equals on the two is true.
     */
    static String[] createChangePasswordLabels() {
        String[] registerLabels = {" Ng\u01b0\u01a1\u0300i du\u0300ng \u0111\u0103ng nh\u00e2\u0323p ",
                "    Ta\u0300i khoa\u0309n\uff1a", "    M\u00e2\u0323t kh\u00e2\u0309u\uff1a",
                "Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u\uff1a",
                "    Ng\u01b0\u01a1\u0300i gi\u01a1\u0301i thi\u00ea\u0323u\uff1a"};
        // Entries 1 to 3 begin with eight spaces and every entry after the first ends with the
        // fullwidth colon U+FF1A. The spaces count in length(), so a left-aligned draw shifts
        // those labels right by eight space widths.
        return new String[]{"\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u", "        Ta\u0300i khoa\u0309n\uff1a",
                "        M\u00e2\u0323t kh\u00e2\u0309u cu\u0303\uff1a",
                "        M\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i\uff1a",
                "Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i\uff1a"};
    }

    /**
     * Static interface method returning a new three-element array on each call. The field
     * characterButtons keeps only the result of the call made during interface initialization, so
     * later calls produce separate arrays.
     */
    static String[] createCharacterButtons() {
        String[] keypadLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "*", "#"};
        return new String[]{"Va\u0300o game", "Xo\u0301a nh\u00e2n v\u00e2\u0323t",
                "C\u01b0\u01a1\u0303ng ch\u00ea\u0301 phu\u0323c vi\u0323"};
    }

    /**
     * Static interface method returning a new three-element array on each call. Entries 1 and 2
     * are the same strings as gameSettingValues[0][3] and gameSettingValues[0][4]. Entry 0 has no
     * equal in that row.
     */
    static String[] createChannelNames() {
        String[] shortcutMenuLabels = {"Na\u0323p the\u0309", "Th\u01b0\u01a1ng tha\u0300nh", "Ha\u0300nh trang",
                "Nhi\u00ea\u0323m vu\u0323", "Thi\u00ea\u0301t l\u00e2\u0323p"};
        return new String[]{"Th\u00ea\u0301 gi\u01a1\u0301i", "\u0110\u00f4\u0323i ngu\u0303", "Bang pha\u0301i"};
    }

    /**
     * Static interface method returning a new four-element array on each call. Only the call made
     * for hotkeyMenuLabels during interface initialization reaches a field.
     */
    static String[] createHotkeyMenuLabels() {
        String[] profileLabels = {"Nick: ", "Gi\u01a1\u0301i ti\u0301nh: ", "Nh\u00e2n v\u00e2\u0323t: "};
        String[] quickChatPhrases = {"1  C\u00e2\u0300u c\u01b0\u0301u", "2 La\u0323i \u0111\u00e2y",
                "3  Tr\u00ean \u0111\u01b0\u01a1\u0300ng", "4 Ca\u0309m \u01a1n", "5 Ta\u0323m bi\u00ea\u0323t"};
        return new String[]{"Thi\u00ea\u0301t l\u00e2\u0323p ki\u0303 n\u0103ng",
                "Thi\u00ea\u0301t l\u00e2\u0323p v\u00e2\u0323t ph\u00e2\u0309m",
                "Thi\u00ea\u0301t l\u00e2\u0323p ch\u01b0\u0301c n\u0103ng", "Xo\u0301a sa\u0323ch"};
    }

    /**
     * Static interface method returning a new 2-by-3 jagged array on each call. Both the outer
     * array and the two inner rows are fresh objects, so changing a row of one result leaves other
     * results untouched. Row 1 index 2 is an empty string.
     */
    static String[][] createEnhanceHints() {
        String[] enhanceButtons = {"K\u00ea\u0301t n\u00f4\u0301i la\u0323i", "Thoa\u0301t"};
        String[] enhanceStatus = {"Hi\u00ea\u0323n ta\u0323i ba\u0323n ch\u01b0a bo\u0309 phi\u00ea\u0301u cho chu\u0309 \u0111\u00ea\u0300 na\u0300y ",
                "Hi\u00ea\u0323n ta\u0323i ba\u0323n \u0111a\u0303 bo\u0309 phi\u00ea\u0301u cho chu\u0309 \u0111\u00ea\u0300 na\u0300y"};
        return new String[][]{{"Ha\u0303y th\u00eam trang bi\u0323",
                "Long nha\u0303n tha\u0323ch(T\u01b0\u0323 \u0111\u00f4\u0323ng th\u00eam)",
                "Th\u00e2\u0300n n\u01b0\u0303 l\u00ea\u0323 (Co\u0301 th\u00ea\u0309 cho\u0323n)"},
                {"Ha\u0303y th\u00eam trang bi\u0323 ba\u0323n mu\u00f4\u0301n c\u01b0\u01a1\u0300ng ho\u0301a. Th\u0103ng c\u00e2\u0301p la\u0300 \u0111i\u00ea\u0309m c\u00f4ng pho\u0300ng c\u01a1 ba\u0309n cu\u0309a trang bi\u0323!",
                "Th\u00e2\u0300n n\u01b0\u0303 l\u00ea\u0323 co\u0301 th\u00ea\u0309 co\u0301 i\u0301ch khi ba\u0323n c\u01b0\u01a1\u0300ng ho\u0301a bi\u0323 th\u00e2\u0301t ba\u0323i, nh\u01b0\u0303ng t\u00f4\u0309n ha\u0323i v\u00ea\u0300 \u0111\u0103\u0309ng c\u00e2\u0301p ma\u0300 trang bi\u0323 g\u0103\u0323p pha\u0309i se\u0303 gia\u0309m \u0111i \u0111\u01b0\u01a1\u0323c 1 c\u00e2\u0301p. ",
                ""}};
    }

    /**
     * Returns true on every call and reads no state, so the value of ready depends only on whether
     * interface initialization has finished.
     */
    static boolean initReady() {
        String[] nameHeaders = {"T\u00ean", "M\u00f4n pha\u0301i", "C\u00e2\u0301p"};
        return true;
    }
}

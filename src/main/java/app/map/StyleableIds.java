/*
 * Holds ninety-nine public static final int arrays, styleable1 through styleable99, and no methods
 * or other state. Each array lists hexadecimal values in strictly ascending order with no repeats.
 * Readers reach an array through the class name and then take values by position or search for
 * them. Several arrays hold equal contents, and many values recur across arrays, but every
 * initializer builds its own array object. The final modifier fixes only each array reference, so
 * a write to an element changes that value for every later reader of the array.
 */
package app.map;

/**
 * The class is final and every member is static, so no instance is needed to read an array; for
 * example, StyleableIds.styleable16[0] reads 0x01010034.
 */
public final class StyleableIds {

        /**
         * There are 29 values, running from 0x7f030035 at index 0 to 0x7f0302b7 at index 28.
         * Position is part of the data. Arrays.binarySearch depends on the ascending order.
         * Inserting a value such as 0x7f030036 in its sorted place would move 0x7f03003c from
         * index 1 to index 2 and shift every later index by one.
         */
        public static final int[] styleable1 = new int[] {
                0x7f030035, 0x7f03003c, 0x7f03003d, 0x7f0300c5,
                0x7f0300c6, 0x7f0300c7, 0x7f0300c8, 0x7f0300c9,
                0x7f0300ca, 0x7f0300e4, 0x7f0300ed, 0x7f0300ee,
                0x7f030101, 0x7f03013f, 0x7f030145, 0x7f03014b,
                0x7f03014c, 0x7f03014e, 0x7f03015a, 0x7f03016b,
                0x7f0301d4, 0x7f030206, 0x7f03021d, 0x7f030221,
                0x7f030222, 0x7f030262, 0x7f030265, 0x7f0302ad,
                0x7f0302b7
        };
        /**
         * The array has length 1, so reading styleable2[1] throws ArrayIndexOutOfBoundsException.
         * Its single value, 0x010100b3, also opens styleable38 and styleable52.
         */
        public static final int[] styleable2 = new int[] {
                0x010100b3
        };
        /**
         * Its single value, 0x0101013f, also opens styleable24 and styleable69 and appears inside
         * styleable34 and styleable36.
         */
        public static final int[] styleable3 = new int[] {
                0x0101013f
        };
        /**
         * The array is empty, so a loop over it runs zero times and reading index 0 throws
         * ArrayIndexOutOfBoundsException. Arrays.binarySearch on it returns -1 for any key,
         * because the insertion point is 0.
         */
        public static final int[] styleable4 = new int[] {

        };
        /**
         * Every value here except 0x7f0300a4 also occurs in styleable1. Sharing values does not
         * share storage, so changing styleable1[0] leaves styleable5[0] as it was.
         */
        public static final int[] styleable5 = new int[] {
                0x7f030035, 0x7f03003c, 0x7f0300a4, 0x7f03013f,
                0x7f030265, 0x7f0302b7
        };
        public static final int[] styleable6 = new int[] {
                0x7f030114, 0x7f03015b
        };
        /**
         * Ascending order puts the single 0x010100f2 entry ahead of the seven 0x7f03 entries.
         * Every array here that mixes both prefixes orders them the same way.
         */
        public static final int[] styleable7 = new int[] {
                0x010100f2, 0x7f030067, 0x7f030068, 0x7f0301c8,
                0x7f0301c9, 0x7f030203, 0x7f030240, 0x7f030242
        };
        /**
         * This array and styleable86 hold the same six values in the same order but are distinct
         * objects. styleable8 == styleable86 is false, while Arrays.equals(styleable8,
         * styleable86) is true, and a write to one leaves the other unchanged.
         */
        public static final int[] styleable8 = new int[] {
                0x0101011c, 0x01010194, 0x01010195, 0x01010196,
                0x0101030c, 0x0101030d
        };
        public static final int[] styleable9 = new int[] {
                0x010100d0, 0x01010199
        };
        /**
         * The first value, 0x01010199, is also the only entry of styleable87 and the second entry
         * of styleable9.
         */
        public static final int[] styleable10 = new int[] {
                0x01010199, 0x01010449, 0x0101044a, 0x0101044b
        };
        /**
         * Arrays.binarySearch(styleable11, 0x7f030101) returns 3, because indices 0 to 2 hold the
         * three smaller 0x0101 values.
         */
        public static final int[] styleable11 = new int[] {
                0x010100d4, 0x0101048f, 0x01010540, 0x7f030101,
                0x7f030115, 0x7f0301c0, 0x7f0301c1, 0x7f03025a
        };
        public static final int[] styleable12 = new int[] {
                0x7f030254, 0x7f030255, 0x7f030257, 0x7f030258
        };
        public static final int[] styleable13 = new int[] {
                0x7f0301be, 0x7f0301bf
        };
        public static final int[] styleable14 = new int[] {
                0x01010119, 0x7f03024c, 0x7f0302ab, 0x7f0302ac
        };
        /**
         * A search for a missing key returns a negative insertion point. For key 0x7f030000, which
         * falls between index 0 (0x01010142) and index 1 (0x7f0302a8), the result is -(1)-1 = -2.
         */
        public static final int[] styleable15 = new int[] {
                0x01010142, 0x7f0302a8, 0x7f0302a9, 0x7f0302aa
        };
        /**
         * All seven values carry the 0x0101 prefix. The first, 0x01010034, also opens styleable17,
         * styleable25, styleable68 and styleable94.
         */
        public static final int[] styleable16 = new int[] {
                0x01010034, 0x0101016d, 0x0101016e, 0x0101016f,
                0x01010170, 0x01010392, 0x01010393
        };
        /**
         * There are 21 values: 0x01010034 at index 0 and then twenty 0x7f03 values. The last four,
         * 0x7f030130, 0x7f030138, 0x7f030285 and 0x7f0302a0, also close styleable92 in the same
         * order.
         */
        public static final int[] styleable17 = new int[] {
                0x01010034, 0x7f030030, 0x7f030031, 0x7f030032,
                0x7f030033, 0x7f030034, 0x7f0300f2, 0x7f0300f3,
                0x7f0300f4, 0x7f0300f5, 0x7f0300f7, 0x7f0300f8,
                0x7f0300f9, 0x7f0300fa, 0x7f03012d, 0x7f030130,
                0x7f030138, 0x7f03017d, 0x7f0301c2, 0x7f030285,
                0x7f0302a0
        };
        /**
         * With 125 values this is the longest array, ending with 0x7f0302d9 at index 124. Gaps
         * such as the missing 0x7f03000d between 0x7f03000c and 0x7f03000e mean the length cannot
         * be worked out from the first and last values.
         */
        public static final int[] styleable18 = new int[] {
                0x01010057, 0x010100ae, 0x7f030000, 0x7f030001,
                0x7f030002, 0x7f030003, 0x7f030004, 0x7f030005,
                0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009,
                0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000e,
                0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030012,
                0x7f030013, 0x7f030014, 0x7f030015, 0x7f030016,
                0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a,
                0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e,
                0x7f030022, 0x7f030023, 0x7f030024, 0x7f030025,
                0x7f030026, 0x7f03002f, 0x7f030051, 0x7f030060,
                0x7f030061, 0x7f030062, 0x7f030063, 0x7f030064,
                0x7f03006a, 0x7f03006b, 0x7f03007e, 0x7f030085,
                0x7f0300aa, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad,
                0x7f0300ae, 0x7f0300af, 0x7f0300b0, 0x7f0300b7,
                0x7f0300b8, 0x7f0300bf, 0x7f0300d1, 0x7f0300ea,
                0x7f0300eb, 0x7f0300ec, 0x7f0300ef, 0x7f0300f1,
                0x7f0300fc, 0x7f0300fd, 0x7f0300fe, 0x7f0300ff,
                0x7f030100, 0x7f03014b, 0x7f030159, 0x7f0301c4,
                0x7f0301c5, 0x7f0301c6, 0x7f0301c7, 0x7f0301ca,
                0x7f0301cb, 0x7f0301cc, 0x7f0301cd, 0x7f0301ce,
                0x7f0301cf, 0x7f0301d0, 0x7f0301d1, 0x7f0301d2,
                0x7f030213, 0x7f030214, 0x7f030215, 0x7f03021c,
                0x7f03021e, 0x7f030225, 0x7f030227, 0x7f030228,
                0x7f030229, 0x7f030233, 0x7f030234, 0x7f030235,
                0x7f030236, 0x7f030249, 0x7f03024a, 0x7f030269,
                0x7f030290, 0x7f030292, 0x7f030293, 0x7f030294,
                0x7f030296, 0x7f030297, 0x7f030298, 0x7f030299,
                0x7f03029c, 0x7f03029d, 0x7f0302b9, 0x7f0302ba,
                0x7f0302bb, 0x7f0302bc, 0x7f0302ce, 0x7f0302d0,
                0x7f0302d1, 0x7f0302d2, 0x7f0302d3, 0x7f0302d4,
                0x7f0302d5, 0x7f0302d6, 0x7f0302d7, 0x7f0302d8,
                0x7f0302d9
        };
        public static final int[] styleable19 = new int[] {
                0x7f030036, 0x7f030040, 0x7f030042, 0x7f0301ee,
                0x7f030208
        };
        public static final int[] styleable20 = new int[] {
                0x7f03003e, 0x7f030101, 0x7f030121, 0x7f030122,
                0x7f030123, 0x7f030124, 0x7f030125, 0x7f030146
        };
        /**
         * The first two values, 0x7f03003e and 0x7f030101, match the start of styleable20. Of the
         * rest, 0x7f030163, 0x7f030168, 0x7f030169, 0x7f03017a and 0x7f030201 also appear in
         * styleable73.
         */
        public static final int[] styleable21 = new int[] {
                0x7f03003e, 0x7f030101, 0x7f030163, 0x7f030166,
                0x7f030168, 0x7f030169, 0x7f03016c, 0x7f030178,
                0x7f030179, 0x7f03017a, 0x7f03017c, 0x7f030201
        };
        public static final int[] styleable22 = new int[] {
                0x01010440, 0x7f03003e, 0x7f030048, 0x7f030049,
                0x7f03004a, 0x7f03004b, 0x7f03004d, 0x7f03004e,
                0x7f03004f, 0x7f030237, 0x7f03023a
        };
        public static final int[] styleable23 = new int[] {
                0x7f030027
        };
        public static final int[] styleable24 = new int[] {
                0x0101013f, 0x01010140, 0x7f030075, 0x7f030076,
                0x7f030077, 0x7f030079, 0x7f03007a, 0x7f03007b,
                0x7f0300cb, 0x7f0300cc, 0x7f0300cd, 0x7f0300ce,
                0x7f0300cf
        };
        /**
         * There are 40 values: six with the 0x0101 prefix at indices 0 to 5, then 0x7f030081 at
         * index 6 and the remaining 0x7f03 values up to 0x7f0302a1 at index 39.
         */
        public static final int[] styleable25 = new int[] {
                0x01010034, 0x01010098, 0x010100ab, 0x0101011f,
                0x0101014f, 0x010101e5, 0x7f030081, 0x7f030082,
                0x7f030084, 0x7f030086, 0x7f030087, 0x7f030088,
                0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f03008d,
                0x7f03008e, 0x7f03008f, 0x7f030090, 0x7f030095,
                0x7f030096, 0x7f030097, 0x7f030099, 0x7f03009d,
                0x7f03009e, 0x7f03009f, 0x7f0300a0, 0x7f0300a1,
                0x7f0300a2, 0x7f0300a3, 0x7f03010d, 0x7f030144,
                0x7f03014f, 0x7f030153, 0x7f03022c, 0x7f030237,
                0x7f03023a, 0x7f03023e, 0x7f03029e, 0x7f0302a1
        };
        public static final int[] styleable26 = new int[] {
                0x7f030080, 0x7f030091, 0x7f030092, 0x7f030093,
                0x7f030243, 0x7f030244
        };
        /**
         * This array, styleable28 and styleable29 hold the identical pair 0x7f03009b, 0x7f03009c
         * as three separate objects, so each must be edited on its own to keep them equal.
         */
        public static final int[] styleable27 = new int[] {
                0x7f03009b, 0x7f03009c
        };
        public static final int[] styleable28 = new int[] {
                0x7f03009b, 0x7f03009c
        };
        public static final int[] styleable29 = new int[] {
                0x7f03009b, 0x7f03009c
        };
        /**
         * The value 0x7f0300d0 at index 2 sits between two short runs, 0x7f0300a7 to 0x7f0300a8
         * and 0x7f030116 to 0x7f03011c.
         */
        public static final int[] styleable30 = new int[] {
                0x7f0300a7, 0x7f0300a8, 0x7f0300d0, 0x7f030116,
                0x7f030117, 0x7f030118, 0x7f030119, 0x7f03011a,
                0x7f03011b, 0x7f03011c, 0x7f03022e, 0x7f030230,
                0x7f03025b, 0x7f0302ad, 0x7f0302ae, 0x7f0302b8
        };
        public static final int[] styleable31 = new int[] {
                0x7f030187, 0x7f030188
        };
        public static final int[] styleable32 = new int[] {
                0x010101a5, 0x0101031f, 0x7f030028
        };
        public static final int[] styleable33 = new int[] {
                0x01010107, 0x7f030065, 0x7f03006c, 0x7f03006d
        };
        /**
         * There are 60 values. Five carry the 0x0101 prefix, so the first 0x7f03 value,
         * 0x7f030044, sits at index 5. The long run from 0x7f030189 to 0x7f0301b1 skips
         * 0x7f0301b2, which appears in styleable38, and resumes at 0x7f0301b3.
         */
        public static final int[] styleable34 = new int[] {
                0x010100c4, 0x0101011f, 0x01010120, 0x0101013f,
                0x01010140, 0x7f030044, 0x7f030045, 0x7f03007d,
                0x7f0300c1, 0x7f0300c2, 0x7f030189, 0x7f03018a,
                0x7f03018b, 0x7f03018c, 0x7f03018d, 0x7f03018e,
                0x7f03018f, 0x7f030190, 0x7f030191, 0x7f030192,
                0x7f030193, 0x7f030194, 0x7f030195, 0x7f030196,
                0x7f030197, 0x7f030198, 0x7f030199, 0x7f03019a,
                0x7f03019b, 0x7f03019c, 0x7f03019d, 0x7f03019e,
                0x7f03019f, 0x7f0301a0, 0x7f0301a1, 0x7f0301a2,
                0x7f0301a3, 0x7f0301a4, 0x7f0301a5, 0x7f0301a6,
                0x7f0301a7, 0x7f0301a8, 0x7f0301a9, 0x7f0301aa,
                0x7f0301ab, 0x7f0301ac, 0x7f0301ad, 0x7f0301ae,
                0x7f0301af, 0x7f0301b0, 0x7f0301b1, 0x7f0301b3,
                0x7f0301b4, 0x7f0301b5, 0x7f0301b6, 0x7f0301b7,
                0x7f0301b8, 0x7f0301b9, 0x7f0301ba, 0x7f0301bd
        };
        public static final int[] styleable35 = new int[] {
                0x7f0300c3, 0x7f030104
        };
        /**
         * There are 80 values. Indices 0 to 26 hold 0x0101 values, so 0x7f030044 sits at index 27
         * here but at index 5 in styleable34. The same value therefore has different positions in
         * the two arrays. Unlike styleable34, this array lacks 0x7f0300c1 and 0x7f0301bd.
         */
        public static final int[] styleable36 = new int[] {
                0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4,
                0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9,
                0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
                0x01010140, 0x0101031f, 0x01010320, 0x01010321,
                0x01010322, 0x01010323, 0x01010324, 0x01010325,
                0x01010326, 0x01010327, 0x01010328, 0x010103b5,
                0x010103b6, 0x010103fa, 0x01010440, 0x7f030044,
                0x7f030045, 0x7f03007d, 0x7f0300c2, 0x7f030189,
                0x7f03018a, 0x7f03018b, 0x7f03018c, 0x7f03018d,
                0x7f03018e, 0x7f03018f, 0x7f030190, 0x7f030191,
                0x7f030192, 0x7f030193, 0x7f030194, 0x7f030195,
                0x7f030196, 0x7f030197, 0x7f030198, 0x7f030199,
                0x7f03019a, 0x7f03019b, 0x7f03019c, 0x7f03019d,
                0x7f03019e, 0x7f03019f, 0x7f0301a0, 0x7f0301a1,
                0x7f0301a2, 0x7f0301a3, 0x7f0301a4, 0x7f0301a5,
                0x7f0301a6, 0x7f0301a7, 0x7f0301a8, 0x7f0301a9,
                0x7f0301aa, 0x7f0301ab, 0x7f0301ac, 0x7f0301ad,
                0x7f0301ae, 0x7f0301af, 0x7f0301b0, 0x7f0301b1,
                0x7f0301b3, 0x7f0301b4, 0x7f0301b5, 0x7f0301b6,
                0x7f0301b7, 0x7f0301b8, 0x7f0301b9, 0x7f0301ba
        };
        public static final int[] styleable37 = new int[] {
                0x7f03017b, 0x7f030259
        };
        public static final int[] styleable38 = new int[] {
                0x010100b3, 0x7f030184, 0x7f030185, 0x7f030186,
                0x7f0301b2, 0x7f0301bb, 0x7f0301bc
        };
        public static final int[] styleable39 = new int[] {
                0x7f03002d, 0x7f03002e, 0x7f030043, 0x7f0300a9,
                0x7f0300f6, 0x7f03013c, 0x7f030248, 0x7f0302a4
        };
        public static final int[] styleable40 = new int[] {
                0x7f030101, 0x7f03011d, 0x7f030144, 0x7f03023e,
                0x7f030241
        };
        /**
         * Its first value, 0x7f030046, is the only entry of styleable43.
         */
        public static final int[] styleable41 = new int[] {
                0x7f030046, 0x7f030047
        };
        public static final int[] styleable42 = new int[] {
                0x7f03003e, 0x7f03003f, 0x7f030050, 0x7f030101,
                0x7f03010d, 0x7f030126, 0x7f030127, 0x7f030144,
                0x7f03014d, 0x7f0301ef, 0x7f030220, 0x7f03022c,
                0x7f030237, 0x7f03023a, 0x7f03023e, 0x7f0302cb
        };
        public static final int[] styleable43 = new int[] {
                0x7f030046
        };
        public static final int[] styleable44 = new int[] {
                0x7f030174, 0x7f0301c3
        };
        /**
         * The six values form one unbroken run, 0x7f030131 to 0x7f030136, so the index equals the
         * value minus 0x7f030131; for example, 0x7f030134 sits at index 3.
         */
        public static final int[] styleable45 = new int[] {
                0x7f030131, 0x7f030132, 0x7f030133, 0x7f030134,
                0x7f030135, 0x7f030136
        };
        /**
         * Five 0x0101 values at indices 0 to 4 come before five 0x7f03 values at indices 5 to 9.
         */
        public static final int[] styleable46 = new int[] {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f03012f, 0x7f030137, 0x7f030138,
                0x7f030139, 0x7f0302c1
        };
        public static final int[] styleable47 = new int[] {
                0x01010109, 0x01010200, 0x7f03013b
        };
        public static final int[] styleable48 = new int[] {
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
                0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        /**
         * Its first value, 0x010101a5, also opens styleable32.
         */
        public static final int[] styleable49 = new int[] {
                0x010101a5, 0x01010514
        };
        /**
         * This array and styleable98 each hold only 0x010100c4, as two separate objects. The same
         * value also opens styleable34, styleable36 and styleable77 and is second in styleable51.
         */
        public static final int[] styleable50 = new int[] {
                0x010100c4
        };
        public static final int[] styleable51 = new int[] {
                0x010100af, 0x010100c4, 0x01010126, 0x01010127,
                0x01010128, 0x7f0300ee, 0x7f0300f0, 0x7f0301f0,
                0x7f03023d
        };
        public static final int[] styleable52 = new int[] {
                0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
        };
        public static final int[] styleable53 = new int[] {
                0x010102ac, 0x010102ad
        };
        public static final int[] styleable54 = new int[] {
                0x7f03009a, 0x7f030157, 0x7f030158
        };
        public static final int[] styleable55 = new int[] {
                0x7f03013a, 0x7f03015c, 0x7f03015d, 0x7f03015e,
                0x7f03015f, 0x7f0301d6, 0x7f03020a, 0x7f03020b,
                0x7f03020c, 0x7f03020d, 0x7f03025c, 0x7f03025d,
                0x7f03025e, 0x7f03025f, 0x7f0302c2
        };
        /**
         * There are 24 values. The last two, 0x7f0302cd and 0x7f0302dd, follow a run from
         * 0x7f0302c3 to 0x7f0302ca.
         */
        public static final int[] styleable56 = new int[] {
                0x7f03002a, 0x7f03006e, 0x7f03006f, 0x7f030070,
                0x7f030071, 0x7f030072, 0x7f030073, 0x7f030074,
                0x7f03017e, 0x7f03017f, 0x7f030180, 0x7f030181,
                0x7f0301d3, 0x7f0301d7, 0x7f0302c3, 0x7f0302c4,
                0x7f0302c5, 0x7f0302c6, 0x7f0302c7, 0x7f0302c8,
                0x7f0302c9, 0x7f0302ca, 0x7f0302cd, 0x7f0302dd
        };
        public static final int[] styleable57 = new int[] {
                0x7f030037, 0x7f030038, 0x7f030039, 0x7f03003a
        };
        public static final int[] styleable58 = new int[] {
                0x7f0301d8, 0x7f0301d9, 0x7f0301da, 0x7f0301db,
                0x7f0301dc
        };
        /**
         * The first four values, 0x010101b7 to 0x010101ba, also open styleable62. They are
         * followed by 0x010101e5 at index 4, ahead of the fifteen 0x7f03 values.
         */
        public static final int[] styleable59 = new int[] {
                0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
                0x010101e5, 0x7f03003e, 0x7f03003f, 0x7f0300d8,
                0x7f030101, 0x7f03014e, 0x7f030150, 0x7f030151,
                0x7f030152, 0x7f030154, 0x7f030155, 0x7f03022c,
                0x7f030237, 0x7f03023a, 0x7f03025c, 0x7f03025f
        };
        public static final int[] styleable60 = new int[] {
                0x7f03007f, 0x7f030244
        };
        public static final int[] styleable61 = new int[] {
                0x0101020d, 0x7f0300e5, 0x7f0300e6, 0x7f0300e7,
                0x7f0300e8, 0x7f030226, 0x7f0302da, 0x7f0302db,
                0x7f0302dc
        };
        public static final int[] styleable62 = new int[] {
                0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
                0x7f030164, 0x7f03016d, 0x7f03016e, 0x7f030175,
                0x7f030176, 0x7f03017a
        };
        public static final int[] styleable63 = new int[] {
                0x010101e5, 0x7f030078, 0x7f030081, 0x7f030083,
                0x7f03022c, 0x7f030237, 0x7f03023a, 0x7f030256,
                0x7f03025c, 0x7f03025f
        };
        public static final int[] styleable64 = new int[] {
                0x7f03006c, 0x7f0302cc
        };
        /**
         * This array and styleable89 each hold only 0x7f0302cc, which is also the second and last
         * value of styleable64.
         */
        public static final int[] styleable65 = new int[] {
                0x7f0302cc
        };
        /**
         * This pair, 0x7f030237 then 0x7f03023a, also appears next to each other in styleable22,
         * styleable25, styleable42, styleable59, styleable63 and styleable93.
         */
        public static final int[] styleable66 = new int[] {
                0x7f030237, 0x7f03023a
        };
        public static final int[] styleable67 = new int[] {
                0x0101057f, 0x7f0301c2
        };
        /**
         * This array holds styleable67's two values with 0x01010034 placed in front. As a result,
         * 0x7f0301c2 sits at index 2 here but at index 1 in styleable67.
         */
        public static final int[] styleable68 = new int[] {
                0x01010034, 0x0101057f, 0x7f0301c2
        };
        public static final int[] styleable69 = new int[] {
                0x0101013f, 0x01010140, 0x7f03011f, 0x7f030120,
                0x7f0301f4
        };
        public static final int[] styleable70 = new int[] {
                0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
                0x010101df, 0x010101e0
        };
        /**
         * There are 23 values. The thirteen 0x0101 values fill indices 0 to 12, so the first
         * 0x7f03 value, 0x7f03000d, is at index 13.
         */
        public static final int[] styleable71 = new int[] {
                0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
                0x01010194, 0x010101de, 0x010101df, 0x010101e1,
                0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
                0x0101026f, 0x7f03000d, 0x7f03001f, 0x7f030021,
                0x7f030029, 0x7f0300c4, 0x7f030154, 0x7f030155,
                0x7f030209, 0x7f03023c, 0x7f0302bd
        };
        public static final int[] styleable72 = new int[] {
                0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
                0x0101012f, 0x01010130, 0x01010131, 0x7f03021f,
                0x7f030260
        };
        /**
         * There are 21 values. 0x7f030101 at index 3 is the first 0x7f03 entry, after three 0x0101
         * values.
         */
        public static final int[] styleable73 = new int[] {
                0x010100d4, 0x010100dd, 0x0101011f, 0x7f030101,
                0x7f03013e, 0x7f030163, 0x7f030165, 0x7f030167,
                0x7f030168, 0x7f030169, 0x7f03016a, 0x7f03016d,
                0x7f03016e, 0x7f03016f, 0x7f030170, 0x7f030171,
                0x7f030172, 0x7f030173, 0x7f030177, 0x7f03017a,
                0x7f030201
        };
        public static final int[] styleable74 = new int[] {
                0x01010176, 0x010102c9, 0x7f03020e
        };
        public static final int[] styleable75 = new int[] {
                0x7f030253
        };
        public static final int[] styleable76 = new int[] {
                0x7f03020f, 0x7f030212
        };
        public static final int[] styleable77 = new int[] {
                0x010100c4, 0x010100eb, 0x010100f1, 0x7f030128,
                0x7f030129, 0x7f03012a, 0x7f03012b, 0x7f03012c,
                0x7f030183, 0x7f03022b, 0x7f030247, 0x7f03024d
        };
        public static final int[] styleable78 = new int[] {
                0x7f030160
        };
        public static final int[] styleable79 = new int[] {
                0x7f03004c
        };
        /**
         * There are 17 values: four 0x0101 values at indices 0 to 3, then 0x7f03009d through
         * 0x7f0302cf at indices 4 to 16.
         */
        public static final int[] styleable80 = new int[] {
                0x010100da, 0x0101011f, 0x01010220, 0x01010264,
                0x7f03009d, 0x7f0300c0, 0x7f0300e9, 0x7f03013d,
                0x7f030156, 0x7f030182, 0x7f030223, 0x7f030224,
                0x7f030231, 0x7f030232, 0x7f030261, 0x7f030266,
                0x7f0302cf
        };
        /**
         * The run from 0x7f0300d3 to 0x7f0300dd skips 0x7f0300d8, which appears in styleable59. As
         * a result, 0x7f0300d9 sits at index 5 rather than index 6.
         */
        public static final int[] styleable81 = new int[] {
                0x7f0300d3, 0x7f0300d4, 0x7f0300d5, 0x7f0300d6,
                0x7f0300d7, 0x7f0300d9, 0x7f0300da, 0x7f0300db,
                0x7f0300dc, 0x7f0300dd
        };
        public static final int[] styleable82 = new int[] {
                0x7f030069, 0x7f0300bb, 0x7f03022d
        };
        public static final int[] styleable83 = new int[] {
                0x7f030245, 0x7f030246
        };
        public static final int[] styleable84 = new int[] {
                0x0101011f, 0x7f030020, 0x7f03002b, 0x7f03003b,
                0x7f030101, 0x7f0301ec
        };
        public static final int[] styleable85 = new int[] {
                0x010100b2, 0x01010176, 0x0101017b, 0x01010262,
                0x7f03021d
        };
        public static final int[] styleable86 = new int[] {
                0x0101011c, 0x01010194, 0x01010195, 0x01010196,
                0x0101030c, 0x0101030d
        };
        public static final int[] styleable87 = new int[] {
                0x01010199
        };
        /**
         * There are 14 values: three 0x0101 values at indices 0 to 2, then eleven 0x7f03 values.
         */
        public static final int[] styleable88 = new int[] {
                0x01010124, 0x01010125, 0x01010142, 0x7f03023f,
                0x7f03024b, 0x7f030267, 0x7f030268, 0x7f03026a,
                0x7f0302a5, 0x7f0302a6, 0x7f0302a7, 0x7f0302be,
                0x7f0302bf, 0x7f0302c0
        };
        public static final int[] styleable89 = new int[] {
                0x7f0302cc
        };
        public static final int[] styleable90 = new int[] {
                0x01010002, 0x010100f2, 0x0101014f
        };
        /**
         * There are 25 values. The first 22 form the unbroken run 0x7f03026b to 0x7f030280, so
         * 0x280 - 0x26b + 1 = 22. The run skips 0x7f030281, and 0x7f030282 to 0x7f030284 fill
         * indices 22 to 24.
         */
        public static final int[] styleable91 = new int[] {
                0x7f03026b, 0x7f03026c, 0x7f03026d, 0x7f03026e,
                0x7f03026f, 0x7f030270, 0x7f030271, 0x7f030272,
                0x7f030273, 0x7f030274, 0x7f030275, 0x7f030276,
                0x7f030277, 0x7f030278, 0x7f030279, 0x7f03027a,
                0x7f03027b, 0x7f03027c, 0x7f03027d, 0x7f03027e,
                0x7f03027f, 0x7f030280, 0x7f030282, 0x7f030283,
                0x7f030284
        };
        /**
         * There are 16 values. The twelve 0x0101 values at indices 0 to 11 come first, and the
         * four 0x7f03 values shared with styleable17 follow at indices 12 to 15.
         */
        public static final int[] styleable92 = new int[] {
                0x01010095, 0x01010096, 0x01010097, 0x01010098,
                0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
                0x01010163, 0x01010164, 0x010103ac, 0x01010585,
                0x7f030130, 0x7f030138, 0x7f030285, 0x7f0302a0
        };
        /**
         * There are 50 values: two 0x0101 values, then short contiguous 0x7f03 runs such as
         * 0x7f030056 to 0x7f03005f, which fills indices 2 to 11.
         */
        public static final int[] styleable93 = new int[] {
                0x0101009a, 0x01010150, 0x7f030056, 0x7f030057,
                0x7f030058, 0x7f030059, 0x7f03005a, 0x7f03005b,
                0x7f03005c, 0x7f03005d, 0x7f03005e, 0x7f03005f,
                0x7f0300de, 0x7f0300df, 0x7f0300e0, 0x7f0300e1,
                0x7f0300e2, 0x7f0300e3, 0x7f030105, 0x7f030106,
                0x7f030107, 0x7f030108, 0x7f030109, 0x7f03010a,
                0x7f03010e, 0x7f03010f, 0x7f030110, 0x7f030111,
                0x7f030112, 0x7f030113, 0x7f030140, 0x7f030141,
                0x7f030142, 0x7f030143, 0x7f030147, 0x7f030148,
                0x7f030149, 0x7f03014a, 0x7f030216, 0x7f030217,
                0x7f030218, 0x7f030219, 0x7f03021a, 0x7f030237,
                0x7f03023a, 0x7f03024e, 0x7f03024f, 0x7f030250,
                0x7f030251, 0x7f030252
        };
        public static final int[] styleable94 = new int[] {
                0x01010034, 0x7f03010b, 0x7f03010c
        };
        /**
         * There are 30 values. The run 0x7f0300c5 to 0x7f0300ca at indices 5 to 10 also appears in
         * styleable1, at indices 3 to 8 there.
         */
        public static final int[] styleable95 = new int[] {
                0x010100af, 0x01010140, 0x7f030066, 0x7f0300a5,
                0x7f0300a6, 0x7f0300c5, 0x7f0300c6, 0x7f0300c7,
                0x7f0300c8, 0x7f0300c9, 0x7f0300ca, 0x7f0301d4,
                0x7f0301d5, 0x7f0301ed, 0x7f030201, 0x7f030204,
                0x7f030205, 0x7f03021d, 0x7f030262, 0x7f030263,
                0x7f030264, 0x7f0302ad, 0x7f0302af, 0x7f0302b0,
                0x7f0302b1, 0x7f0302b2, 0x7f0302b3, 0x7f0302b4,
                0x7f0302b5, 0x7f0302b6
        };
        /**
         * The first value, 0x01010000, is the smallest value in any array in this class, so a
         * sorted search for any smaller key returns -1.
         */
        public static final int[] styleable96 = new int[] {
                0x01010000, 0x010100da, 0x7f030210, 0x7f030211,
                0x7f0302a2
        };
        public static final int[] styleable97 = new int[] {
                0x010100d4, 0x7f03003e, 0x7f03003f
        };
        public static final int[] styleable98 = new int[] {
                0x010100c4
        };
        /**
         * The last array holds three 0x0101 values. Its first, 0x010100d0, also appears in
         * styleable9, styleable36, styleable70 and styleable71.
         */
        public static final int[] styleable99 = new int[] {
                0x010100d0, 0x010100f2, 0x010100f3
        };

}

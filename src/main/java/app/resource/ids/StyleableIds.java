/*
 * Pairs static int arrays of identifiers with int constants that hold positions within them. A
 * constant named after an array plus IndexN, such as attrsSeventyIndex27, holds N and selects
 * attrsSeventy[27]. Each array lists its values in ascending numeric order, and one value may sit
 * in several arrays at different positions, so the right index depends on which array is read.
 * Every index is a fixed literal, so inserting, removing or reordering an entry shifts every later
 * position and forces the matching constants to be renumbered. The array references are final, but
 * any code holding an array can still write its elements.
 */
package app.resource.ids;

public final class StyleableIds {

    /**
     * Two entries, so attrsPairIndex0 and attrsPairIndex1 (0 and 1) are its only valid positions;
     * an index of 2 or more throws ArrayIndexOutOfBoundsException when used.
     */
    public static final int[] attrsPair = {0x7f040270,0x7f040271};

    /**
     * Index constants are not grouped by array: attrsEighteen's positions 14 to 16 are declared
     * here, while 0 to 13 come much further down, so find a constant by name when renumbering.
     */
    public static final int attrsEighteenIndex14 = 14;
    public static final int attrsSeven2Index6 = 6;
    public static final int attrsTwentyIndex13 = 13;
    public static final int attrsOne3Index0 = 0;
    public static final int attrsTwenty2Index18 = 18;
    /**
     * attrsSeventy has 65 entries, so its valid range is 0 to 64. This 27 selects 0x7f040184, and
     * the higher indexes are declared before the lower ones, which start at attrsSeventyIndex0
     * further down.
     */
    public static final int attrsSeventyIndex27 = 27;
    public static final int attrsEighteenIndex15 = 15;
    public static final int attrsTwentyIndex14 = 14;
    public static final int attrsTwenty2Index19 = 19;
    public static final int attrsSeventyIndex28 = 28;
    public static final int attrsEighteenIndex16 = 16;
    /**
     * attrsTwo2 holds two entries, so this 0 and the 1 in attrsTwo2Index1 cover it completely.
     */
    public static final int attrsTwo2Index0 = 0;
    public static final int attrsTwentyIndex15 = 15;
    public static final int attrsOne4Index0 = 0;
    public static final int attrsTwenty2Index20 = 20;
    public static final int attrsSeventyIndex29 = 29;
    public static final int attrsTwo2Index1 = 1;
    public static final int attrsTwentyIndex16 = 16;
    public static final int attrsTwenty2Index21 = 21;
    public static final int attrsSeventyIndex30 = 30;
    /**
     * attrsForty holds 42 entries, so its positions run 0 to 41. Its positions 37 and 38 hold
     * 0x7f040358 and 0x7f04035b, values that other arrays keep at other positions.
     */
    public static final int attrsFortyIndex0 = 0;
    public static final int attrsTwentyIndex19 = 19;
    public static final int attrsTen3Index0 = 0;
    public static final int attrsTwenty2Index22 = 22;
    public static final int attrsSeventyIndex31 = 31;
    public static final int attrsFortyIndex1 = 1;
    /**
     * attrsThree has three entries. Position 1 holds 0x7f0402a2, which is also the sole element of
     * attrsOne3, yet the two arrays need different indexes (1 versus 0) to reach it.
     */
    public static final int attrsThreeIndex0 = 0;
    public static final int attrsTwentyIndex20 = 20;
    public static final int attrsTen3Index1 = 1;
    public static final int attrsTwenty2Index23 = 23;
    public static final int attrsSeventyIndex32 = 32;
    public static final int attrsFortyIndex2 = 2;
    public static final int attrsThreeIndex1 = 1;
    public static final int attrsTen3Index2 = 2;
    public static final int attrsTwenty2Index24 = 24;
    public static final int attrsSeventyIndex33 = 33;
    public static final int attrsFortyIndex3 = 3;
    public static final int attrsThreeIndex2 = 2;
    /**
     * attrsThree3 holds 0x7f040355 at 1 and 0x7f040374 at 2, values that attrsSeven2 keeps at 4
     * and 6, so these constants cannot stand in for attrsSeven2's.
     */
    public static final int attrsThree3Index0 = 0;
    public static final int attrsTen3Index3 = 3;
    public static final int attrsTwenty2Index25 = 25;
    public static final int attrsSeventyIndex34 = 34;
    public static final int attrsFortyIndex4 = 4;
    public static final int attrsThree3Index1 = 1;
    public static final int attrsTen3Index4 = 4;
    public static final int attrsSeventyIndex35 = 35;
    public static final int attrsFortyIndex5 = 5;
    /**
     * Selects 0x7f040065, the same value that attrsOne holds at position 0.
     */
    public static final int attrsTwo3Index0 = 0;
    public static final int attrsThree3Index2 = 2;
    public static final int attrsTen3Index5 = 5;
    /**
     * attrsSixteen holds 16 entries (0 to 15). Its position 0 holds 0x1010095, which attrsForty
     * keeps at position 1, so an index from one array does not carry over to the other.
     */
    public static final int attrsSixteenIndex0 = 0;
    public static final int attrsSeventyIndex36 = 36;
    public static final int attrsFortyIndex6 = 6;
    public static final int attrsTwo3Index1 = 1;
    public static final int attrsTen3Index6 = 6;
    public static final int attrsSixteenIndex1 = 1;
    public static final int attrsSeventyIndex37 = 37;
    public static final int attrsFortyIndex7 = 7;
    public static final int attrsTenIndex1 = 1;
    public static final int attrsTen3Index7 = 7;
    public static final int attrsSixteenIndex2 = 2;
    public static final int attrsSeventyIndex38 = 38;
    public static final int attrsFortyIndex8 = 8;
    /**
     * attrsSeventeen holds 17 entries, positions 0 to 16.
     */
    public static final int attrsSeventeenIndex0 = 0;
    public static final int attrsTenIndex2 = 2;
    public static final int attrsTen3Index8 = 8;
    public static final int attrsSixteenIndex3 = 3;
    public static final int attrsSeventyIndex39 = 39;
    public static final int attrsFortyIndex9 = 9;
    public static final int attrsSeventeenIndex1 = 1;
    public static final int attrsTenIndex3 = 3;
    public static final int attrsTen3Index9 = 9;
    public static final int attrsSixteenIndex4 = 4;
    public static final int attrsSeventyIndex40 = 40;
    public static final int attrsFortyIndex10 = 10;
    public static final int attrsSeventeenIndex2 = 2;
    public static final int attrsTenIndex4 = 4;
    public static final int attrsSixteenIndex5 = 5;
    public static final int attrsSeventyIndex41 = 41;
    public static final int attrsFortyIndex11 = 11;
    public static final int attrsSeventeenIndex3 = 3;
    public static final int attrsTenIndex6 = 6;
    /**
     * attrsEleven holds 11 entries, positions 0 to 10.
     */
    public static final int attrsElevenIndex0 = 0;
    public static final int attrsSixteenIndex6 = 6;
    public static final int attrsSeventyIndex42 = 42;
    public static final int attrsFortyIndex12 = 12;
    public static final int attrsSeventeenIndex4 = 4;
    public static final int attrsTenIndex7 = 7;
    public static final int attrsElevenIndex1 = 1;
    public static final int attrsSixteenIndex7 = 7;
    public static final int attrsSeventyIndex43 = 43;
    public static final int attrsFortyIndex13 = 13;
    public static final int attrsSeventeenIndex5 = 5;
    public static final int attrsTenIndex8 = 8;
    public static final int attrsElevenIndex2 = 2;
    public static final int attrsSixteenIndex8 = 8;
    public static final int attrsSeventyIndex44 = 44;
    public static final int attrsFortyIndex14 = 14;
    public static final int attrsSeventeenIndex6 = 6;
    public static final int attrsTenIndex9 = 9;
    public static final int attrsElevenIndex3 = 3;
    public static final int attrsSixteenIndex9 = 9;
    public static final int attrsSeventyIndex45 = 45;
    public static final int attrsFortyIndex15 = 15;
    public static final int attrsSeventeenIndex7 = 7;
    public static final int attrsElevenIndex4 = 4;
    public static final int attrsSixteenIndex10 = 10;
    public static final int attrsSeventyIndex46 = 46;
    public static final int attrsFortyIndex16 = 16;
    public static final int attrsSeventeenIndex8 = 8;
    /**
     * attrsTen2 and attrsTen both have ten entries but share no values, so their index constants
     * are not interchangeable.
     */
    public static final int attrsTen2Index0 = 0;
    public static final int attrsElevenIndex5 = 5;
    public static final int attrsSixteenIndex12 = 12;
    public static final int attrsSeventyIndex47 = 47;
    public static final int attrsFortyIndex17 = 17;
    public static final int attrsSeventeenIndex9 = 9;
    public static final int attrsTen2Index1 = 1;
    public static final int attrsElevenIndex6 = 6;
    public static final int attrsSixteenIndex14 = 14;
    public static final int attrsSeventyIndex48 = 48;
    public static final int attrsFortyIndex18 = 18;
    public static final int attrsSeventeenIndex10 = 10;
    public static final int attrsTen2Index2 = 2;
    public static final int attrsElevenIndex9 = 9;
    public static final int attrsSeventyIndex49 = 49;
    public static final int attrsFortyIndex19 = 19;
    public static final int attrsSeventeenIndex11 = 11;
    public static final int attrsTen2Index3 = 3;
    public static final int attrsElevenIndex10 = 10;
    /**
     * A one-element array such as attrsOne5 accepts only index 0.
     */
    public static final int attrsOne5Index0 = 0;
    public static final int attrsSeventyIndex50 = 50;
    public static final int attrsFortyIndex20 = 20;
    public static final int attrsSeventeenIndex12 = 12;
    public static final int attrsTen2Index4 = 4;
    public static final int attrsSeventyIndex51 = 51;
    public static final int attrsFortyIndex21 = 21;
    public static final int attrsSeventeenIndex15 = 15;
    public static final int attrsTen2Index5 = 5;
    /**
     * attrsEight has eight entries. Its positions 4, 5 and 6 hold 0x7f04005a, 0x7f04005b and
     * 0x7f04017b, which attrsSeventeen keeps at 1, 2 and 4 and attrsTwenty at 6, 7 and 9.
     */
    public static final int attrsEightIndex0 = 0;
    public static final int attrsSeventyIndex0 = 0;
    public static final int attrsSeventyIndex52 = 52;
    public static final int attrsFortyIndex22 = 22;
    public static final int attrsSeventeenIndex16 = 16;
    public static final int attrsTen2Index6 = 6;
    public static final int attrsEightIndex1 = 1;
    public static final int attrsSeventyIndex1 = 1;
    public static final int attrsSeventyIndex53 = 53;
    public static final int attrsPairIndex0 = 0;
    public static final int attrsFortyIndex23 = 23;
    public static final int attrsTen2Index7 = 7;
    public static final int attrsEightIndex2 = 2;
    public static final int attrsSeventyIndex2 = 2;
    public static final int attrsSeventyIndex54 = 54;
    public static final int attrsPairIndex1 = 1;
    public static final int attrsFortyIndex24 = 24;
    public static final int attrsOneIndex0 = 0;
    public static final int attrsTen2Index8 = 8;
    public static final int attrsEightIndex3 = 3;
    public static final int attrsSeventyIndex3 = 3;
    public static final int attrsSeventyIndex57 = 57;
    public static final int attrsFortyIndex25 = 25;
    public static final int attrsTen2Index9 = 9;
    public static final int attrsEightIndex4 = 4;
    public static final int attrsSeventyIndex4 = 4;
    public static final int attrsSeventyIndex58 = 58;
    public static final int attrsSevenIndex0 = 0;
    public static final int attrsFortyIndex26 = 26;
    public static final int attrsTwo4Index0 = 0;
    public static final int attrsEightIndex5 = 5;
    public static final int attrsSeventyIndex5 = 5;
    public static final int attrsSeventyIndex59 = 59;
    public static final int attrsSevenIndex1 = 1;
    public static final int attrsFortyIndex27 = 27;
    public static final int attrsTwo4Index1 = 1;
    /**
     * attrsPair2 and attrsPair3 hold the same two values in the same order, so their IndexN
     * constants select equal values. They are still separate arrays, and writing an element of one
     * leaves the other unchanged.
     */
    public static final int attrsPair2Index0 = 0;
    public static final int attrsEightIndex6 = 6;
    public static final int attrsSeventyIndex6 = 6;
    public static final int attrsSeventyIndex60 = 60;
    public static final int attrsSevenIndex2 = 2;
    public static final int attrsFortyIndex28 = 28;
    public static final int attrsPair2Index1 = 1;
    public static final int attrsEightIndex7 = 7;
    public static final int attrsSeventyIndex7 = 7;
    public static final int attrsSeventyIndex61 = 61;
    public static final int attrsSevenIndex3 = 3;
    public static final int attrsFortyIndex29 = 29;
    public static final int attrsThree2Index0 = 0;
    public static final int attrsSeventyIndex8 = 8;
    public static final int attrsSeventyIndex62 = 62;
    public static final int attrsSevenIndex4 = 4;
    public static final int attrsFortyIndex30 = 30;
    public static final int attrsThree2Index1 = 1;
    public static final int attrsPair3Index0 = 0;
    /**
     * attrsTwenty2 holds 26 entries, positions 0 to 25.
     */
    public static final int attrsTwenty2Index0 = 0;
    public static final int attrsSeventyIndex9 = 9;
    public static final int attrsSeventyIndex63 = 63;
    public static final int attrsSevenIndex5 = 5;
    public static final int attrsFortyIndex31 = 31;
    public static final int attrsThree2Index2 = 2;
    public static final int attrsPair3Index1 = 1;
    public static final int attrsTwenty2Index1 = 1;
    public static final int attrsSeventyIndex10 = 10;
    public static final int attrsSeventyIndex64 = 64;
    public static final int attrsSevenIndex6 = 6;
    public static final int attrsFortyIndex32 = 32;
    public static final int attrsTwenty2Index2 = 2;
    public static final int attrsSeventyIndex11 = 11;
    public static final int attrsFortyIndex33 = 33;
    public static final int attrsOne2Index0 = 0;
    public static final int attrsPair4Index0 = 0;
    public static final int attrsTwenty2Index3 = 3;
    public static final int attrsSeventyIndex12 = 12;
    public static final int attrsThree7Index0 = 0;
    public static final int attrsEighteenIndex0 = 0;
    public static final int attrsFortyIndex34 = 34;
    public static final int attrsPair4Index1 = 1;
    public static final int attrsTwenty2Index4 = 4;
    public static final int attrsSeventyIndex13 = 13;
    public static final int attrsThree7Index1 = 1;
    public static final int attrsEighteenIndex1 = 1;
    public static final int attrsFortyIndex35 = 35;
    /**
     * attrsTwenty holds 21 entries, so its positions run 0 to 20, and attrsTwentyIndex20 selects
     * its last value, 0x7f04039d.
     */
    public static final int attrsTwentyIndex0 = 0;
    public static final int attrsTwenty2Index5 = 5;
    public static final int attrsSeventyIndex14 = 14;
    public static final int attrsThree7Index2 = 2;
    public static final int attrsEighteenIndex2 = 2;
    public static final int attrsFortyIndex36 = 36;
    public static final int attrsTwentyIndex1 = 1;
    public static final int attrsThree4Index0 = 0;
    public static final int attrsTwenty2Index6 = 6;
    public static final int attrsSeventyIndex15 = 15;
    public static final int attrsEighteenIndex3 = 3;
    public static final int attrsFortyIndex37 = 37;
    public static final int attrsTwentyIndex2 = 2;
    public static final int attrsThree4Index1 = 1;
    public static final int attrsTwenty2Index7 = 7;
    public static final int attrsSeventyIndex16 = 16;
    public static final int attrsEighteenIndex4 = 4;
    public static final int attrsFortyIndex39 = 39;
    public static final int attrsTwentyIndex3 = 3;
    public static final int attrsThree4Index2 = 2;
    public static final int attrsTwenty2Index8 = 8;
    public static final int attrsSeventyIndex17 = 17;
    public static final int attrsEighteenIndex5 = 5;
    public static final int attrsFortyIndex40 = 40;
    public static final int attrsTwentyIndex4 = 4;
    public static final int attrsTwenty2Index9 = 9;
    public static final int attrsSeventyIndex18 = 18;
    public static final int attrsEighteenIndex6 = 6;
    public static final int attrsFortyIndex41 = 41;
    public static final int attrsTwentyIndex5 = 5;
    public static final int attrsThree5Index0 = 0;
    public static final int attrsTwenty2Index10 = 10;
    public static final int attrsSeventyIndex19 = 19;
    public static final int attrsEighteenIndex7 = 7;
    public static final int attrsTwentyIndex6 = 6;
    public static final int attrsThree5Index1 = 1;
    public static final int attrsTwenty2Index11 = 11;
    public static final int attrsSeventyIndex20 = 20;
    public static final int attrsEighteenIndex8 = 8;
    /**
     * attrsSeven2 has seven entries, positions 0 to 6.
     */
    public static final int attrsSeven2Index0 = 0;
    public static final int attrsTwentyIndex7 = 7;
    public static final int attrsThree5Index2 = 2;
    public static final int attrsTwenty2Index12 = 12;
    public static final int attrsSeventyIndex21 = 21;
    public static final int attrsEighteenIndex9 = 9;
    public static final int attrsSeven2Index1 = 1;
    public static final int attrsTwentyIndex8 = 8;
    public static final int attrsTwenty2Index13 = 13;
    public static final int attrsSeventyIndex22 = 22;
    public static final int attrsEighteenIndex10 = 10;
    public static final int attrsSeven2Index2 = 2;
    public static final int attrsTwentyIndex9 = 9;
    public static final int attrsThree6Index0 = 0;
    public static final int attrsTwenty2Index14 = 14;
    public static final int attrsSeventyIndex23 = 23;
    public static final int attrsEighteenIndex11 = 11;
    public static final int attrsSeven2Index3 = 3;
    public static final int attrsTwentyIndex10 = 10;
    public static final int attrsThree6Index1 = 1;
    public static final int attrsTwenty2Index15 = 15;
    public static final int attrsSeventyIndex24 = 24;
    public static final int attrsEighteenIndex12 = 12;
    public static final int attrsSeven2Index4 = 4;
    public static final int attrsTwentyIndex11 = 11;
    public static final int attrsThree6Index2 = 2;
    public static final int attrsTwenty2Index16 = 16;
    public static final int attrsSeventyIndex25 = 25;
    public static final int attrsEighteenIndex13 = 13;
    public static final int attrsSeven2Index5 = 5;
    public static final int attrsTwentyIndex12 = 12;
    public static final int attrsTwenty2Index17 = 17;
    public static final int attrsSeventyIndex26 = 26;

    /**
     * Seven entries, reached through attrsSevenIndex0 to attrsSevenIndex6.
     */
    public static final int[] attrsSeven = {
            0x7f040052,
            0x7f04005c,
            0x7f04005e,
            0x7f0401e7,
            0x7f0402aa,
            0x7f0402e8,
            0x7f04044b
    };

    /**
     * Eighteen entries, positions 0 to 17. Its last two values, 0x7f040358 and 0x7f04035b, recur
     * in attrsForty at 37 and 38, attrsSeventeen at 13 and 14, attrsTwenty at 17 and 18,
     * attrsEleven at 7 and 8, attrsPair4 at 0 and 1 and attrsSeventy at 55 and 56, so each array
     * needs its own index for the same value.
     */
    public static final int[] attrsEighteen = {
            0x101011f,
            0x1010440,
            0x7f04005a,
            0x7f040067,
            0x7f040068,
            0x7f040069,
            0x7f04006a,
            0x7f04006b,
            0x7f04006d,
            0x7f04006e,
            0x7f04006f,
            0x7f0401cf,
            0x7f0402f5,
            0x7f0402f8,
            0x7f0402f9,
            0x7f0402fd,
            0x7f040358,
            0x7f04035b
    };

    /**
     * Values below 0x7f000000 fill positions 0 to 6 and larger ones follow, keeping the ascending
     * order. A value inserted between 0x10101e5 and 0x7f0400ad would land at 7 and push the 35
     * entries at 7 to 41 up by one.
     */
    public static final int[] attrsForty = {
            0x1010034,
            0x1010095,
            0x1010098,
            0x10100ab,
            0x101011f,
            0x101014f,
            0x10101e5,
            0x7f0400ad,
            0x7f0400ae,
            0x7f0400b1,
            0x7f0400b2,
            0x7f0400b4,
            0x7f0400b5,
            0x7f0400b6,
            0x7f0400b8,
            0x7f0400b9,
            0x7f0400ba,
            0x7f0400bb,
            0x7f0400bc,
            0x7f0400bd,
            0x7f0400be,
            0x7f0400c3,
            0x7f0400c4,
            0x7f0400c5,
            0x7f0400c7,
            0x7f0400d5,
            0x7f0400d6,
            0x7f0400d7,
            0x7f0400d8,
            0x7f0400d9,
            0x7f0400da,
            0x7f0400db,
            0x7f040188,
            0x7f0401dc,
            0x7f0401ea,
            0x7f0401ee,
            0x7f04033d,
            0x7f040358,
            0x7f04035b,
            0x7f040363,
            0x7f0403ec,
            0x7f0403f6
    };

    public static final int[] attrsSeven2 = {
            0x7f0400ac,
            0x7f0400bf,
            0x7f0400c0,
            0x7f0400c1,
            0x7f040355,
            0x7f040373,
            0x7f040374
    };

    public static final int[] attrsTwo2 = {
            0x7f0400d1,
            0x7f0400d4
    };

    public static final int[] attrsThree = {
            0x7f0400d2,
            0x7f0402a2,
            0x7f040356
    };

    public static final int[] attrsTwo3 = {
            0x7f040065,
            0x7f040066
    };

    /**
     * Starts with 0x101000e, which attrsSeventy also holds at position 0, and ends at position 16
     * with 0x7f040446.
     */
    public static final int[] attrsSeventeen = {
            0x101000e,
            0x7f04005a,
            0x7f04005b,
            0x7f040073,
            0x7f04017b,
            0x7f040188,
            0x7f0401a2,
            0x7f0401a3,
            0x7f0401dc,
            0x7f0401e8,
            0x7f0402ac,
            0x7f040320,
            0x7f04033d,
            0x7f040358,
            0x7f04035b,
            0x7f040363,
            0x7f040446
    };

    public static final int[] attrsOne = {
            0x7f040065
    };

    public static final int[] attrsTwo4 = {
            0x7f04021c,
            0x7f040277
    };

    public static final int[] attrsThree2 = {
            0x1010109,
            0x1010200,
            0x7f0401cc
    };

    public static final int[] attrsOne2 = {
            0x1010220
    };

    /**
     * Positions 1 to 4 hold 0x10101b7 through 0x10101ba, the same four values attrsTen2 holds at 0
     * to 3. For N from 1 to 4, attrsTwenty[N] therefore equals attrsTen2[N-1].
     */
    public static final int[] attrsTwenty = {
            0x10100d4,
            0x10101b7,
            0x10101b8,
            0x10101b9,
            0x10101ba,
            0x10101e5,
            0x7f04005a,
            0x7f04005b,
            0x7f04011a,
            0x7f04017b,
            0x7f0401e9,
            0x7f0401eb,
            0x7f0401ec,
            0x7f0401ed,
            0x7f0401ef,
            0x7f0401f0,
            0x7f04033d,
            0x7f040358,
            0x7f04035b,
            0x7f04039c,
            0x7f04039d
    };

    public static final int[] attrsThree3 = {
            0x7f0400ab,
            0x7f040355,
            0x7f040374
    };

    public static final int[] attrsTen = {
            0x101020d,
            0x7f040154,
            0x7f040155,
            0x7f040156,
            0x7f040157,
            0x7f0402e6,
            0x7f04032c,
            0x7f040464,
            0x7f040465,
            0x7f040466
    };

    public static final int[] attrsTen2 = {
            0x10101b7,
            0x10101b8,
            0x10101b9,
            0x10101ba,
            0x7f04020c,
            0x7f040215,
            0x7f040216,
            0x7f04021d,
            0x7f04021e,
            0x7f040222
    };

    public static final int[] attrsPair2 = {
            0x7f040094,
            0x7f040447
    };

    public static final int[] attrsPair3 = {
            0x7f040094,
            0x7f040447
    };

    /**
     * Holds only the pair 0x7f040358 and 0x7f04035b, at 0 and 1, which larger arrays keep at
     * higher positions.
     */
    public static final int[] attrsPair4 = {
            0x7f040358,
            0x7f04035b
    };

    /**
     * attrsThree4 and the next array, attrsThree5, agree at positions 1 and 2 and differ only at
     * 0, so a shared index reads the same value from both except at 0.
     */
    public static final int[] attrsThree4 = {
            0x10104b6,
            0x101057f,
            0x7f040276
    };

    public static final int[] attrsThree5 = {
            0x1010034,
            0x101057f,
            0x7f040276
    };

    public static final int[] attrsThree6 = {
            0x7f0402e0,
            0x7f0403a1,
            0x7f040411
    };

    public static final int[] attrsOne3 = {
            0x7f0402a2
    };

    public static final int[] attrsOne4 = {
            0x7f04006c
    };

    /**
     * Values climb by one from 0x7f040115 but skip 0x7f04011a, so from position 5 on an index no
     * longer equals the value's offset. attrsTen3Index5 = 5 selects 0x7f04011b, while 0x7f04011a
     * is found only at attrsTwenty[8].
     */
    public static final int[] attrsTen3 = {
            0x7f040115,
            0x7f040116,
            0x7f040117,
            0x7f040118,
            0x7f040119,
            0x7f04011b,
            0x7f04011c,
            0x7f04011d,
            0x7f04011e,
            0x7f04011f
    };

    /**
     * Positions 9 and 10 hold 0x7f04039c and 0x7f04039d, the same values attrsTwenty keeps at 19
     * and 20.
     */
    public static final int[] attrsEleven = {
            0x7f040109,
            0x7f04010a,
            0x7f04010b,
            0x7f04010c,
            0x7f04010d,
            0x7f04010e,
            0x7f04010f,
            0x7f040358,
            0x7f04035b,
            0x7f04039c,
            0x7f04039d
    };

    public static final int[] attrsEight = {
            0x101011f,
            0x7f040025,
            0x7f04003e,
            0x7f040057,
            0x7f04005a,
            0x7f04005b,
            0x7f04017b,
            0x7f0402a8
    };

    /**
     * Runs upward by one from 0x7f0403ae but skips 0x7f0403c5. Up to position 22 an index equals
     * the value's offset from 0x7f0403ae; from 23 on it is one less, so attrsTwenty2Index23 = 23
     * selects 0x7f0403c6 (offset 24).
     */
    public static final int[] attrsTwenty2 = {
            0x7f0403ae,
            0x7f0403af,
            0x7f0403b0,
            0x7f0403b1,
            0x7f0403b2,
            0x7f0403b3,
            0x7f0403b4,
            0x7f0403b5,
            0x7f0403b6,
            0x7f0403b7,
            0x7f0403b8,
            0x7f0403b9,
            0x7f0403ba,
            0x7f0403bb,
            0x7f0403bc,
            0x7f0403bd,
            0x7f0403be,
            0x7f0403bf,
            0x7f0403c0,
            0x7f0403c1,
            0x7f0403c2,
            0x7f0403c3,
            0x7f0403c4,
            0x7f0403c6,
            0x7f0403c7,
            0x7f0403c8
    };

    /**
     * Twelve values below 0x7f000000 come first, then four larger ones at 12 to 15. Position 4,
     * 0x101009a, is also attrsSeventy[1].
     */
    public static final int[] attrsSixteen = {
            0x1010095,
            0x1010096,
            0x1010097,
            0x1010098,
            0x101009a,
            0x101009b,
            0x1010161,
            0x1010162,
            0x1010163,
            0x1010164,
            0x10103ac,
            0x1010585,
            0x7f0401c0,
            0x7f0401c9,
            0x7f0403cd,
            0x7f0403f0
    };

    public static final int[] attrsOne5 = {
            0x7f0403ee
    };

    /**
     * 65 entries, positions 0 to 64. The first five are below 0x7f000000, and position 64 holds
     * 0x7f0403a7, reached through attrsSeventyIndex64.
     */
    public static final int[] attrsSeventy = {
            0x101000e,
            0x101009a,
            0x101011f,
            0x101013f,
            0x1010150,
            0x7f04007c,
            0x7f04007d,
            0x7f04007e,
            0x7f04007f,
            0x7f040080,
            0x7f040081,
            0x7f040082,
            0x7f040083,
            0x7f040084,
            0x7f040085,
            0x7f040086,
            0x7f040120,
            0x7f040121,
            0x7f040122,
            0x7f040123,
            0x7f040124,
            0x7f040125,
            0x7f04017f,
            0x7f040180,
            0x7f040181,
            0x7f040182,
            0x7f040183,
            0x7f040184,
            0x7f040189,
            0x7f04018a,
            0x7f04018b,
            0x7f04018c,
            0x7f04018d,
            0x7f04018e,
            0x7f04018f,
            0x7f040192,
            0x7f0401d7,
            0x7f0401d8,
            0x7f0401d9,
            0x7f0401da,
            0x7f0401e1,
            0x7f0401e2,
            0x7f0401e3,
            0x7f0401e4,
            0x7f040303,
            0x7f040304,
            0x7f040305,
            0x7f040306,
            0x7f040307,
            0x7f040310,
            0x7f040311,
            0x7f040312,
            0x7f04031c,
            0x7f04031d,
            0x7f04031e,
            0x7f040358,
            0x7f04035b,
            0x7f04038e,
            0x7f04038f,
            0x7f040390,
            0x7f040391,
            0x7f040392,
            0x7f0403a5,
            0x7f0403a6,
            0x7f0403a7
    };

    /**
     * Position 0, 0x1010034, is also position 0 of attrsForty and attrsThree5.
     */
    public static final int[] attrsThree7 = {
            0x1010034,
            0x7f040186,
            0x7f040187
    };

}

/*
 * Holds fixed lists of integer ids as public static final array fields for other code to read by
 * position. The class declares no constructor or methods, and being abstract it cannot be
 * instantiated, so it is used only through its static fields. Every non-empty list shown here is
 * in ascending order, and many lists are empty. The same id often appears in several lists at
 * different indices, so a position is only meaningful within its own array. The two fields at the
 * end hold no lists of their own: they point at arrays in R.styleable, and those references are
 * read once when this class is initialized.
 */
package app.ui.styles;

import com.energyworldlimited.onetaxi.R;

/**
 * Attribute resource id arrays, one array per styleable.
 */
public abstract class StyleableIds {

  /**
   * A reader indexes these by position, so 2130969525 is index 2 here. It also happens to be index
   * 2 in attrSet44 and attrSet157, but nothing ties those positions together. Inserting an id
   * ahead of an existing one shifts every later index by one, and code reading values by index
   * would then pick up the wrong entry.
   */
  public static final int[] attrSet1 = {
    2130969279,
    2130969283,
    2130969525,
    2130969531,
    2130969538,
    2130969542
  };

  /**
   * An empty array has length 0. A loop over it runs zero times, and reading element 0 throws
   * ArrayIndexOutOfBoundsException. The same holds for every other field here declared as {}.
   */
  public static final int[] attrSet2 = {};

  /**
   * With a single element, its id is always at index 0. The same 16842931 also opens attrSet58 and
   * attrSet97, again at index 0 in each.
   */
  public static final int[] attrSet3 = {
    16842931
  };

  public static final int[] attrSet4 = {
    16843071
  };

  public static final int[] attrSet5 = {};

  /**
   * final fixes only the field's reference, not its elements. Writing an element through this
   * field, or through any copy of the reference, changes the one shared array for every reader.
   */
  public static final int[] attrSet6 = {
    2130968671,
    2130968678,
    2130968849,
    2130969222,
    2130969915,
    2130970060
  };

  public static final int[] attrSet7 = {
    2130969123,
    2130969286
  };

  public static final int[] attrSet8 = {
    2130968619,
    2130968621
  };

  /**
   * The smallest id comes first, so index 0 is 16842755 and the four larger ids follow at indices
   * 1 to 4. 16842755 also heads attrSet61, attrSet80, attrSet81, attrSet82 and attrSet138.
   */
  public static final int[] attrSet9 = {
    16842755,
    2130968581,
    2130968989,
    2130968990,
    2130969961
  };

  public static final int[] attrSet10 = {
    2130968637
  };

  public static final int[] attrSet11 = {};

  /**
   * Its contents are identical to attrSet191, but the two fields hold separate array objects. ==
   * between them is false while java.util.Arrays.equals returns true, and editing one list leaves
   * the other unchanged.
   */
  public static final int[] attrSet12 = {
    16843036,
    16843156,
    16843157,
    16843158,
    16843532,
    16843533
  };

  /**
   * 16843161 is at index 1 here but at index 0 in attrSet14 and attrSet192, so each array must be
   * read with its own positions.
   */
  public static final int[] attrSet13 = {
    16842960,
    16843161
  };

  public static final int[] attrSet14 = {
    16843161,
    16843849,
    16843850,
    16843851
  };

  public static final int[] attrSet15 = {};

  public static final int[] attrSet16 = {
    2130969885,
    2130969886,
    2130969891,
    2130969892
  };

  public static final int[] attrSet17 = {
    2130969435,
    2130969436,
    2130969437
  };

  public static final int[] attrSet18 = {};

  public static final int[] attrSet19 = {
    16843033,
    2130969873,
    2130970043,
    2130970044
  };

  public static final int[] attrSet20 = {
    16843074,
    2130970037,
    2130970038,
    2130970039
  };

  /**
   * Seven ids at indices 0 to 6. The first, 16842804, also starts attrSet119 and attrSet204.
   */
  public static final int[] attrSet21 = {
    16842804,
    16843117,
    16843118,
    16843119,
    16843120,
    16843666,
    16843667
  };

  public static final int[] attrSet22 = {};

  public static final int[] attrSet23 = {};

  public static final int[] attrSet24 = {
    16843534,
    2130969783
  };

  public static final int[] attrSet25 = {};

  public static final int[] attrSet26 = {};

  /**
   * Nine consecutive ids from 2130968823 to 2130968831, so index i holds 2130968823 + i; for
   * example, index 4 is 2130968827. That arithmetic holds only while the run stays unbroken.
   */
  public static final int[] attrSet27 = {
    2130968823,
    2130968824,
    2130968825,
    2130968826,
    2130968827,
    2130968828,
    2130968829,
    2130968830,
    2130968831
  };

  public static final int[] attrSet28 = {};

  public static final int[] attrSet29 = {
    2130969859,
    2130969860,
    2130969861,
    2130969865,
    2130969867
  };

  public static final int[] attrSet30 = {};

  /**
   * Thirteen consecutive ids, 2130968704 through 2130968716, so the last one sits at index 12.
   */
  public static final int[] attrSet31 = {
    2130968704,
    2130968705,
    2130968706,
    2130968707,
    2130968708,
    2130968709,
    2130968710,
    2130968711,
    2130968712,
    2130968713,
    2130968714,
    2130968715,
    2130968716
  };

  /**
   * Its last two ids, 2130969787 and 2130969795, make up all of attrSet116. There they sit at
   * indices 0 and 1 instead of 3 and 4.
   */
  public static final int[] attrSet32 = {
    16843072,
    2130968924,
    2130969318,
    2130969787,
    2130969795
  };

  public static final int[] attrSet33 = {};

  public static final int[] attrSet34 = {
    2130968633
  };

  public static final int[] attrSet35 = {
    2130969714,
    2130969798
  };

  public static final int[] attrSet36 = {};

  public static final int[] attrSet37 = {
    2130968784
  };

  public static final int[] attrSet38 = {
    16843247,
    16843248,
    16843249,
    2130969052,
    2130969921,
    2130969922
  };

  public static final int[] attrSet39 = {
    16843016,
    2130968788,
    2130968789,
    2130968790
  };

  public static final int[] attrSet40 = {};

  public static final int[] attrSet41 = {
    2130968793,
    2130968814,
    2130968815,
    2130968816,
    2130969785,
    2130969824,
    2130969826
  };

  public static final int[] attrSet42 = {
    2130969280,
    2130969282,
    2130969284
  };

  public static final int[] attrSet43 = {
    2130968835
  };

  public static final int[] attrSet44 = {
    2130968579,
    2130968580,
    2130969525
  };

  public static final int[] attrSet45 = {
    2130968838,
    2130968841
  };

  public static final int[] attrSet46 = {
    2130968839,
    2130969502,
    2130969786
  };

  public static final int[] attrSet47 = {};

  public static final int[] attrSet48 = {
    2130969371,
    2130969372
  };

  public static final int[] attrSet49 = {
    16843173,
    16843551,
    16844359,
    2130968634,
    2130969349
  };

  /**
   * Thirty-two ids from 2130970064 to 2130970096, with 2130970085 skipped. Index therefore equals
   * offset only up to that gap: 2130970084 is index 20, but 2130970086 is index 21, not 22.
   */
  public static final int[] attrSet50 = {
    2130970064,
    2130970065,
    2130970066,
    2130970067,
    2130970068,
    2130970069,
    2130970070,
    2130970071,
    2130970072,
    2130970073,
    2130970074,
    2130970075,
    2130970076,
    2130970077,
    2130970078,
    2130970079,
    2130970080,
    2130970081,
    2130970082,
    2130970083,
    2130970084,
    2130970086,
    2130970087,
    2130970088,
    2130970089,
    2130970090,
    2130970091,
    2130970092,
    2130970093,
    2130970094,
    2130970095,
    2130970096
  };

  public static final int[] attrSet51 = {
    16843015,
    2130968757,
    2130968767,
    2130968768
  };

  public static final int[] attrSet52 = {};

  /**
   * The largest array here, with 90 ids at indices 0 to 89. The fourteen ids below 2130968701 come
   * first, so that id starts at index 14. Runs have gaps, such as 2130969190 and 2130969415 being
   * absent, so positions cannot be computed from id values.
   */
  public static final int[] attrSet53 = {
    16842948,
    16842965,
    16842966,
    16842967,
    16842968,
    16842969,
    16842972,
    16843039,
    16843040,
    16843071,
    16843072,
    16843699,
    16843700,
    16843840,
    2130968701,
    2130968702,
    2130968703,
    2130968786,
    2130968925,
    2130968928,
    2130969177,
    2130969178,
    2130969179,
    2130969180,
    2130969181,
    2130969182,
    2130969183,
    2130969184,
    2130969185,
    2130969186,
    2130969187,
    2130969188,
    2130969189,
    2130969191,
    2130969192,
    2130969193,
    2130969194,
    2130969195,
    2130969364,
    2130969373,
    2130969374,
    2130969375,
    2130969376,
    2130969377,
    2130969378,
    2130969379,
    2130969380,
    2130969381,
    2130969382,
    2130969383,
    2130969384,
    2130969385,
    2130969386,
    2130969387,
    2130969388,
    2130969389,
    2130969390,
    2130969391,
    2130969392,
    2130969393,
    2130969394,
    2130969395,
    2130969396,
    2130969397,
    2130969398,
    2130969399,
    2130969400,
    2130969401,
    2130969402,
    2130969403,
    2130969404,
    2130969405,
    2130969406,
    2130969407,
    2130969408,
    2130969409,
    2130969410,
    2130969411,
    2130969412,
    2130969413,
    2130969414,
    2130969416,
    2130969417,
    2130969421,
    2130969422,
    2130969423,
    2130969424,
    2130969425,
    2130969426,
    2130969433
  };

  public static final int[] attrSet54 = {
    2130968930,
    2130969677
  };

  public static final int[] attrSet55 = {};

  public static final int[] attrSet56 = {
    2130968948,
    2130968949,
    2130968950,
    2130968951,
    2130968952,
    2130968953,
    2130968954,
    2130968955
  };

  public static final int[] attrSet57 = {
    2130969348,
    2130969894
  };

  public static final int[] attrSet58 = {
    16842931,
    2130969368,
    2130969369,
    2130969370,
    2130969415,
    2130969427,
    2130969428
  };

  public static final int[] attrSet59 = {
    2130968682,
    2130969716,
    2130969899,
    2130969900
  };

  public static final int[] attrSet60 = {};

  public static final int[] attrSet61 = {
    16842755
  };

  public static final int[] attrSet62 = {};

  /**
   * Thirty-one ids spread over 2130969013 to 2130969051 with gaps; 2130969015 and 2130969033
   * through 2130969036 are absent. Index 2 therefore holds 2130969016, not 2130969015.
   */
  public static final int[] attrSet63 = {
    2130969013,
    2130969014,
    2130969016,
    2130969017,
    2130969018,
    2130969019,
    2130969020,
    2130969021,
    2130969022,
    2130969024,
    2130969027,
    2130969028,
    2130969029,
    2130969030,
    2130969031,
    2130969032,
    2130969037,
    2130969038,
    2130969039,
    2130969040,
    2130969041,
    2130969042,
    2130969043,
    2130969044,
    2130969045,
    2130969046,
    2130969047,
    2130969048,
    2130969049,
    2130969050,
    2130969051
  };

  public static final int[] attrSet64 = {};

  public static final int[] attrSet65 = {
    2130969091
  };

  /**
   * attrSet66 and attrSet67 hold the same single id in separate arrays. attrSet68 also has it at
   * index 0, while attrSet69 has it at index 2 behind two smaller ids.
   */
  public static final int[] attrSet66 = {
    2130969553
  };

  public static final int[] attrSet67 = {
    2130969553
  };

  public static final int[] attrSet68 = {
    2130969553,
    2130969711
  };

  public static final int[] attrSet69 = {
    2130969217,
    2130969218,
    2130969553
  };

  /**
   * 2130969091, at index 1 here, is also the only entry of attrSet65.
   */
  public static final int[] attrSet70 = {
    2130968852,
    2130969091,
    2130969134,
    2130969135,
    2130969228,
    2130969811,
    2130969816
  };

  /**
   * 2130968717, at index 0 here, also forms all of attrSet75.
   */
  public static final int[] attrSet71 = {
    2130968717,
    2130968718
  };

  public static final int[] attrSet72 = {};

  public static final int[] attrSet73 = {};

  public static final int[] attrSet74 = {};

  public static final int[] attrSet75 = {
    2130968717
  };

  public static final int[] attrSet76 = {
    2130969335,
    2130969444
  };

  public static final int[] attrSet77 = {
    2130969198,
    2130969199,
    2130969200,
    2130969201,
    2130969202,
    2130969203,
    2130969204
  };

  public static final int[] attrSet78 = {};

  public static final int[] attrSet79 = {
    16843017,
    16843264,
    2130969210
  };

  /**
   * attrSet80, attrSet81 and attrSet82 share the leading id 16842755. 16842961 is at index 2 here
   * but at index 1 in attrSet81, because 16842960 is absent there.
   */
  public static final int[] attrSet80 = {
    16842755,
    16842960,
    16842961
  };

  public static final int[] attrSet81 = {
    16842755,
    16842961
  };

  public static final int[] attrSet82 = {
    16842755
  };

  public static final int[] attrSet83 = {};

  public static final int[] attrSet84 = {
    16843173,
    16844052
  };

  public static final int[] attrSet85 = {};

  public static final int[] attrSet86 = {};

  public static final int[] attrSet87 = {};

  public static final int[] attrSet88 = {};

  public static final int[] attrSet89 = {};

  public static final int[] attrSet90 = {};

  public static final int[] attrSet91 = {};

  public static final int[] attrSet92 = {};

  public static final int[] attrSet93 = {};

  public static final int[] attrSet94 = {};

  public static final int[] attrSet95 = {};

  public static final int[] attrSet96 = {};

  public static final int[] attrSet97 = {
    16842931,
    16842996,
    16842997,
    16843137
  };

  public static final int[] attrSet98 = {
    2130969277,
    2130969281,
    2130970120
  };

  public static final int[] attrSet99 = {
    16843436,
    16843437
  };

  /**
   * Its contents are identical to attrSet136, but each field holds its own array object.
   */
  public static final int[] attrSet100 = {
    16842930,
    16843256,
    2130969110,
    2130969111
  };

  public static final int[] attrSet101 = {
    2130968832,
    2130969251,
    2130969252
  };

  public static final int[] attrSet102 = {};

  public static final int[] attrSet103 = {
    2130969543,
    2130969544,
    2130969545,
    2130969546
  };

  public static final int[] attrSet104 = {
    2130968673,
    2130968674,
    2130968675,
    2130968676,
    2130968680
  };

  public static final int[] attrSet105 = {
    2130969474,
    2130969475,
    2130969476,
    2130969477,
    2130969478,
    2130969479
  };

  public static final int[] attrSet106 = {
    16843296,
    16843916,
    2130969081,
    2130969819,
    2130969820,
    2130969821,
    2130969822
  };

  public static final int[] attrSet107 = {};

  public static final int[] attrSet108 = {
    16842766,
    2130968792,
    2130969785,
    2130969826
  };

  public static final int[] attrSet109 = {};

  public static final int[] attrSet110 = {};

  public static final int[] attrSet111 = {};

  public static final int[] attrSet112 = {};

  public static final int[] attrSet113 = {
    2130969889,
    2130969890
  };

  public static final int[] attrSet114 = {
    2130969055,
    2130969060,
    2130969061,
    2130969063,
    2130969357
  };

  /**
   * 2130970144, at index 1 here, is the sole entry of attrSet196, where it sits at index 0.
   */
  public static final int[] attrSet115 = {
    2130968767,
    2130970144
  };

  public static final int[] attrSet116 = {
    2130969787,
    2130969795
  };

  public static final int[] attrSet117 = {
    2130970022,
    2130970023,
    2130970024,
    2130970025,
    2130970115,
    2130970116,
    2130970117
  };

  /**
   * attrSet118 and attrSet119 differ only in their first id. Their shared ids, 16844159 and
   * 2130969443, sit at indices 1 and 2 in both.
   */
  public static final int[] attrSet118 = {
    16843958,
    16844159,
    2130969443
  };

  public static final int[] attrSet119 = {
    16842804,
    16844159,
    2130969443
  };

  public static final int[] attrSet120 = {
    2130968680,
    2130968840,
    2130969347
  };

  public static final int[] attrSet121 = {
    2130969463,
    2130969465,
    2130969604,
    2130969912,
    2130970047
  };

  public static final int[] attrSet122 = {
    16842766,
    16842960,
    16843156,
    16843230,
    16843231,
    16843232
  };

  public static final int[] attrSet123 = {};

  public static final int[] attrSet124 = {};

  /**
   * Thirty-two ids in runs. 2130968649 to 2130968659 fill indices 0 to 10, 2130969007 is index 11,
   * 2130969289 through 2130969307 fill indices 12 to 30, and 2130969804 is last at 31.
   */
  public static final int[] attrSet125 = {
    2130968649,
    2130968650,
    2130968651,
    2130968652,
    2130968653,
    2130968654,
    2130968655,
    2130968656,
    2130968657,
    2130968658,
    2130968659,
    2130969007,
    2130969289,
    2130969290,
    2130969291,
    2130969292,
    2130969293,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969804
  };

  /**
   * Fifty ids, the second-largest array. The runs are 2130968991 to 2130968995 at indices 0 to 4,
   * 2130969254 to 2130969276 at 5 to 27, and 2130969624 to 2130969644 at 28 to 48, with 2130970003
   * last at 49.
   */
  public static final int[] attrSet126 = {
    2130968991,
    2130968992,
    2130968993,
    2130968994,
    2130968995,
    2130969254,
    2130969255,
    2130969256,
    2130969257,
    2130969258,
    2130969259,
    2130969260,
    2130969261,
    2130969262,
    2130969263,
    2130969264,
    2130969265,
    2130969266,
    2130969267,
    2130969268,
    2130969269,
    2130969270,
    2130969271,
    2130969272,
    2130969273,
    2130969274,
    2130969275,
    2130969276,
    2130969624,
    2130969625,
    2130969626,
    2130969627,
    2130969628,
    2130969629,
    2130969630,
    2130969631,
    2130969632,
    2130969633,
    2130969634,
    2130969635,
    2130969636,
    2130969637,
    2130969638,
    2130969639,
    2130969640,
    2130969641,
    2130969642,
    2130969643,
    2130969644,
    2130970003
  };

  public static final int[] attrSet127 = {
    2130969547,
    2130969548,
    2130969549,
    2130969550,
    2130969551,
    2130969552
  };

  public static final int[] attrSet128 = {
    2130968641,
    2130969068,
    2130969585,
    2130969587,
    2130969664,
    2130970125
  };

  public static final int[] attrSet129 = {
    2130969617,
    2130969620
  };

  public static final int[] attrSet130 = {
    2130968644,
    2130968976,
    2130969364,
    2130969554,
    2130969586,
    2130969812
  };

  public static final int[] attrSet131 = {
    2130969000,
    2130969365
  };

  public static final int[] attrSet132 = {
    2130969962,
    2130969963,
    2130969964
  };

  public static final int[] attrSet133 = {
    2130969595,
    2130969596,
    2130969597,
    2130969598,
    2130969599,
    2130969600
  };

  public static final int[] attrSet134 = {
    2130969706
  };

  public static final int[] attrSet135 = {};

  public static final int[] attrSet136 = {
    16842930,
    16843256,
    2130969110,
    2130969111
  };

  public static final int[] attrSet137 = {};

  public static final int[] attrSet138 = {
    16842755,
    16843245,
    2130968646,
    2130969612
  };

  public static final int[] attrSet139 = {
    16844014,
    2130968581,
    2130969536,
    2130970141
  };

  public static final int[] attrSet140 = {
    2130969876
  };

  public static final int[] attrSet141 = {
    2130969601
  };

  public static final int[] attrSet142 = {
    2130969002
  };

  public static final int[] attrSet143 = {
    2130969216
  };

  /**
   * 16843173 is at index 2 here but at index 0 in attrSet49 and attrSet84, so the same id cannot
   * be read at one shared position.
   */
  public static final int[] attrSet144 = {
    16843093,
    16843097,
    16843173,
    2130969469,
    2130969787
  };

  public static final int[] attrSet145 = {};

  public static final int[] attrSet146 = {};

  public static final int[] attrSet147 = {};

  public static final int[] attrSet148 = {
    16842753,
    16842960,
    2130969745
  };

  public static final int[] attrSet149 = {
    2130968837,
    2130969960
  };

  public static final int[] attrSet150 = {};

  public static final int[] attrSet151 = {
    16843126,
    16843465,
    2130969645
  };

  public static final int[] attrSet152 = {
    2130969884
  };

  public static final int[] attrSet153 = {};

  /**
   * attrSet154 and attrSet155 hold the same four ids as two distinct arrays, so each can be read
   * or changed independently.
   */
  public static final int[] attrSet154 = {
    16842994,
    16843049,
    16843050,
    2130968631
  };

  public static final int[] attrSet155 = {
    16842994,
    16843049,
    16843050,
    2130968631
  };

  public static final int[] attrSet156 = {
    16843239,
    2130969287,
    2130969623
  };

  /**
   * 16843039 and 16843040 at indices 0 and 1 appear in attrSet53 at indices 7 and 8. 2130969525
   * and 2130969531 at indices 2 and 3 match their positions in attrSet1.
   */
  public static final int[] attrSet157 = {
    16843039,
    16843040,
    2130969525,
    2130969531
  };

  public static final int[] attrSet158 = {};

  /**
   * 16842972 at index 0 here is at index 6 in attrSet53, and 2130969404 appears in both arrays as
   * well.
   */
  public static final int[] attrSet159 = {
    16842972,
    16843551,
    2130969404,
    2130969586,
    2130970150
  };

  public static final int[] attrSet160 = {
    2130969502
  };

  public static final int[] attrSet161 = {
    2130969540,
    2130970146
  };

  public static final int[] attrSet162 = {
    2130969734,
    2130969735,
    2130969736,
    2130969737,
    2130969738,
    2130969739,
    2130969740,
    2130969741
  };

  public static final int[] attrSet163 = {
    2130969647,
    2130969654
  };

  public static final int[] attrSet164 = {};

  public static final int[] attrSet165 = {
    2130969721,
    2130969722,
    2130969723
  };

  public static final int[] attrSet166 = {
    2130969746,
    2130969747,
    2130969748,
    2130969749,
    2130969750,
    2130969751
  };

  public static final int[] attrSet167 = {
    2130969592,
    2130969593,
    2130969901,
    2130969902,
    2130969903
  };

  public static final int[] attrSet168 = {
    2130969308
  };

  public static final int[] attrSet169 = {
    2130969856,
    2130969857,
    2130969858,
    2130969863,
    2130969869,
    2130969871
  };

  public static final int[] attrSet170 = {
    2130968724
  };

  public static final int[] attrSet171 = {};

  public static final int[] attrSet172 = {};

  public static final int[] attrSet173 = {
    16842994,
    16843062,
    2130968623,
    2130969537,
    2130969767,
    2130969813
  };

  /**
   * Shares many ids with attrSet50 and attrSet183, but at different positions. For example,
   * 2130970064 is index 3 here and index 0 in both of those arrays.
   */
  public static final int[] attrSet174 = {
    2130970061,
    2130970062,
    2130970063,
    2130970064,
    2130970065,
    2130970066,
    2130970072,
    2130970073,
    2130970074,
    2130970075,
    2130970076,
    2130970078,
    2130970079,
    2130970080,
    2130970081,
    2130970082,
    2130970086,
    2130970087,
    2130970088,
    2130970089,
    2130970090,
    2130970091,
    2130970092,
    2130970093
  };

  public static final int[] attrSet175 = {
    2130969753,
    2130969754,
    2130969755,
    2130969756
  };

  public static final int[] attrSet176 = {
    2130969836,
    2130969837,
    2130969838,
    2130969839,
    2130969840,
    2130969841
  };

  public static final int[] attrSet177 = {
    2130968958,
    2130968959,
    2130968960,
    2130968961,
    2130968962,
    2130968964,
    2130968965,
    2130968966,
    2130968967,
    2130968968
  };

  public static final int[] attrSet178 = {
    2130969827,
    2130969828,
    2130969829,
    2130969830,
    2130969831,
    2130969832,
    2130969833,
    2130969834
  };

  public static final int[] attrSet179 = {};

  public static final int[] attrSet180 = {};

  public static final int[] attrSet181 = {
    2130968764,
    2130968902,
    2130969757
  };

  public static final int[] attrSet182 = {};

  /**
   * Twenty-five ids. Unlike attrSet50, it includes 2130970085, at index 13, and skips 2130970067
   * through 2130970074, so 2130970075 already sits at index 3.
   */
  public static final int[] attrSet183 = {
    2130970064,
    2130970065,
    2130970066,
    2130970075,
    2130970076,
    2130970077,
    2130970078,
    2130970079,
    2130970080,
    2130970081,
    2130970082,
    2130970083,
    2130970084,
    2130970085,
    2130970086,
    2130970087,
    2130970088,
    2130970089,
    2130970090,
    2130970091,
    2130970092,
    2130970093,
    2130970094,
    2130970095,
    2130970096
  };

  public static final int[] attrSet184 = {
    2130969843,
    2130969844,
    2130969845
  };

  public static final int[] attrSet185 = {};

  public static final int[] attrSet186 = {
    16842930,
    16843126,
    16843131,
    16843362,
    2130969685
  };

  public static final int[] attrSet187 = {
    2130969708,
    2130969765,
    2130969766
  };

  /**
   * The last four ids, 2130969850 to 2130969853, recur in attrSet189, where they sit at indices 1
   * to 4 instead of 3 to 6.
   */
  public static final int[] attrSet188 = {
    2130968836,
    2130969157,
    2130969158,
    2130969850,
    2130969851,
    2130969852,
    2130969853
  };

  public static final int[] attrSet189 = {
    2130969673,
    2130969850,
    2130969851,
    2130969852,
    2130969853
  };

  public static final int[] attrSet190 = {
    16842960,
    2130968929
  };

  public static final int[] attrSet191 = {
    16843036,
    16843156,
    16843157,
    16843158,
    16843532,
    16843533
  };

  public static final int[] attrSet192 = {
    16843161
  };

  public static final int[] attrSet193 = {
    2130969005
  };

  public static final int[] attrSet194 = {
    2130969855,
    2130969862,
    2130969864,
    2130969866,
    2130969868,
    2130969870
  };

  public static final int[] attrSet195 = {};

  public static final int[] attrSet196 = {
    2130970144
  };

  public static final int[] attrSet197 = {};

  public static final int[] attrSet198 = {};

  public static final int[] attrSet199 = {
    16842754,
    16842994,
    16843087
  };

  /**
   * Twenty-seven ids from 2130969931 to 2130969959, with 2130969953 and 2130969956 missing. Index
   * 22 therefore holds 2130969954, and the last id is at index 26.
   */
  public static final int[] attrSet200 = {
    2130969931,
    2130969932,
    2130969933,
    2130969934,
    2130969935,
    2130969936,
    2130969937,
    2130969938,
    2130969939,
    2130969940,
    2130969941,
    2130969942,
    2130969943,
    2130969944,
    2130969945,
    2130969946,
    2130969947,
    2130969948,
    2130969949,
    2130969950,
    2130969951,
    2130969952,
    2130969954,
    2130969955,
    2130969957,
    2130969958,
    2130969959
  };

  public static final int[] attrSet201 = {};

  public static final int[] attrSet202 = {
    2130970010
  };

  public static final int[] attrSet203 = {};

  public static final int[] attrSet204 = {
    16842804,
    2130969106,
    2130969107
  };

  public static final int[] attrSet205 = {};

  public static final int[] attrSet206 = {};

  /**
   * Eleven ids: nine consecutive from 16843552 to 16843560 at indices 0 to 8, then 16843770 and
   * 16843840. The last also appears at index 13 in attrSet53.
   */
  public static final int[] attrSet207 = {
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840
  };

  public static final int[] attrSet208 = {};

  public static final int[] attrSet209 = {
    2130969466,
    2130969887,
    2130969905
  };

  public static final int[] attrSet210 = {
    2130968929,
    2130969725,
    2130969726,
    2130969727,
    2130969728
  };

  public static final int[] attrSet211 = {};

  public static final int[] attrSet212 = {
    16842964,
    2130968680,
    2130968681
  };

  public static final int[] attrSet213 = {
    16842948
  };

  public static final int[] attrSet214 = {
    16842960,
    16842994,
    16842995
  };

  /**
   * attrSet215, attrSet216 and attrSet217 split the nine ids 2130970174 through 2130970182 with no
   * overlap. Each of those ids appears in exactly one of the three arrays.
   */
  public static final int[] attrSet215 = {
    2130970174,
    2130970175,
    2130970177,
    2130970180
  };

  public static final int[] attrSet216 = {
    2130970176,
    2130970178,
    2130970181,
    2130970182
  };

  public static final int[] attrSet217 = {
    2130970179
  };

  /** CornerButton and CornerEditText: 0 fill colour, 1 corner radius, 2 stroke colour, 3 stroke width. */
  public static final int[] cornerAttrs = R.styleable.CornerView;

  /** ClickableRecyclerView: 0 divider drawable, 1 divider size, 2 maximum height. */
  public static final int[] ClickableRecyclerView = R.styleable.ClickableRecyclerView;
}

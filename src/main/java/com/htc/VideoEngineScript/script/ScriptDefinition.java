/*
 * Defines the integer codes a project script uses. EffectId and TransitionId give each constant
 * its own bit so one command id can combine several, which ScriptCommand.process tests with a
 * bitwise AND; the other enums are plain code lists for color styles, overlay layers and blending,
 * multi-view commands, layout options and slide-in types. Every enum stores its code in a final
 * field and returns it through getValue, and none offers a lookup from a code back to its
 * constant.
 */
package com.htc.VideoEngineScript.script;

public class ScriptDefinition {
    
    /**
     * Each code is a single bit, so ids combine with OR; EffectZoom|EffectColor gives 0x1001,
     * which process unpacks with the zoom layout. EffectNone has no bit and cannot be tested by
     * AND, so it is expressed only as an effectId of 0, which makes process skip effect parameters
     * entirely.
     */
    public enum EffectId {
        EffectNone(0x0),
        EffectZoom(0x1),
        EffectReserved(0x2),

        EffectSpark(0x4),
        EffectKenBurns(0x8),
        
        EffectPause(0x10),
        EffectFast(0x20),
        EffectSlow(0x40),

        EffectDrop(0x80),
        EffectPartialShow(0x100),
        
        EffectTearDown(0x200),
        Reserved1(0x400),
        Reserved2(0x800),
        
        EffectColor(0x1000),
        EffectOverlay(0x2000),
        Reserved3(0x4000),
        
        EffectBlack(0x8000),
        EffectWhite(0x10000),
        EffectMirror(0x20000),
        
        Reserved4(0x40000),
        EffectLayoutPortrait(0x80000),
        
        EffectTextOverlay(0x200000);
        
        private final int id;
        EffectId(int value) {id = value;}
        public int getValue() {return id;}
    }
    
    public enum TransitionId {
        /**
         * Null has no bit and a transitionId of 0 skips transition parameters, whereas None is a
         * real bit and still makes process read the duration at index 0.
         */
        Null(0x00),
        None(0x01),
        FadeIn(0x02),
        PauseFadeOut(0x04),
        
        FadeOut(0x08),
        RotationIn(0x10),
        RotationOut(0x20),
        DissolveIn(0x40),

        MPOV(0x80),
        BlurIn(0x400),
        WhiteOut(0x800),
        WhiteIn(0x1000),

        /**
         * With this bit set, process also reads index 1 into transitionSlideInDirection;
         * FadeIn|SlideIn = 0x2002 yields both duration and direction.
         */
        SlideIn(0x2000),
        CircleIn(0x4000),
        Reserved(0x8000),
        
        OutroTemplate(0x80000);
        
        private final int id;
        TransitionId(int value) {id = value;}
        public int getValue() {return id;}
    }
    
    /**
     * Plain codes rather than bit flags: neither value is a power of two, and process never tests
     * them.
     */
    public enum Preprocess {
        SKETCH(0x45),
        SPEEDY(0x46);
        
        private final int id;
        Preprocess(int value) {id = value;}
        public int getValue() {return id;}
    }
    
    /**
     * Codes run 0 to 14 and equal each constant's ordinal, but callers should use getValue so that
     * reordering the constants cannot change the codes sent.
     */
    public enum EffectColorStyle
    {
        HTCColorStop(0),
        HTCColorNormal(1),
        HTCColorSepia(2),
        HTCColorBlueTone(3),
        HTCColorVignette(4),
        HTCColorBlackWhite2(5),
        HTCColorBurbia(6),
        HTCColorBlackWhite(7),
        HTCColorSaturation(8),
        HTCColorPolaroid(9),
        HTCColorGrayScale(10),
        HTCColorWhiteTint(11),
        HTCColorNashville(12),
        HTCColorInvertSolarized(13),
        HTCColorNegative(14);
        
        private final int id;
        EffectColorStyle(int value) {id = value;}
        public int getValue() {return id;}
    }
    
    /**
     * Codes come in blocks of one hundred in decimal, 0x03E8 being 1000 and 0x044C 1100, up to the
     * 0x09C4 block at 2500, with members of a family numbered consecutively. process fills
     * effectLayerStyle by truncating a Float, so 1001.0f maps to OverlayLayerBlackVignette_1_M.
     */
    public static enum OverlayLayerStyle
    {
        OverlayLayerNone(0x0000),

        OverlayLayerBlackVignette_1_L(0x03E8),
        OverlayLayerBlackVignette_1_M(0x03E9),
        OverlayLayerBlackVignette_1_s(0x03EA),
        OverlayLayerBlackVignette_2(0x03EB),
        OverlayLayerBlackVignette_3(0x03EC),
        OverlayLayerBlackVignette_4(0x03ED),

        OverlayLayerWhiteVignette_1_L(0x044C),
        OverlayLayerWhiteVignette_1_M(0x044D),
        OverlayLayerWhiteVignette_1_S(0x044E),
        OverlayLayerWhiteVignette_2(0x044F),
        OverlayLayerWhiteVignette_3(0x0450),
        OverlayLayerChemicalVignette(0x04B0),

        OverlayLayerSoftFocus1(0x0514),
        OverlayLayerSoftFocus2(0x0515),
        OverlayLayerSoftFocus3(0x0516),

        OverlayLayerDust1(0x0578),
        OverlayLayerDust2(0X0579),
        OverlayLayerDust3(0x057A),

        OverlayLayerGrain1(0x05DC),
        OverlayLayerGrain2(0x05DD),
        OverlayLayerGrain3(0x05DE),
        OverlayLayerGrain4(0x05DF),

        OverlayLayerHair1(0x0640),
        OverlayLayerHair2(0x0641),

        OverlayLayerScratch1(0x06A4),
        OverlayLayerScratch2(0x06A5),
        OverlayLayerScratch3(0x06A6),

        OverlayLayerShiftTilt1(0x0708),
        OverlayLayerShiftTilt2(0x0709),

        OverlayLayerBurn1(0x076C),
        OverlayLayerBurn2(0x076D),
        OverlayLayerBurn3(0x076E),
        OverlayLayerBurn4(0x076F),
        OverlayLayerBurn5(0x0770),

        OverlayLayerChemical1(0x07D0),
        OverlayLayerChemical2(0x07D1),
        OverlayLayerChemical3(0x07D2),

        OverlayLayerFlash1(0x0834),
        OverlayLayerFlash2(0x0835),

        OverlayLayerLightLeak1(0x0898),
        OverlayLayerLightLeak2(0x0899),
        OverlayLayerLightLeak3(0x089A),

        OverlayLayerLensFlare_L(0x08FC),
        OverlayLayerLensFlare_M(0x08FD),
        OverlayLayerLensFlare_ML(0x08FE),
        OverlayLayerLensFlare_S(0x08FF),
        OverlayLayerLensFlare_SM(0x0900),

        OverlayLayerLensBokeh1(0x0960),
        OverlayLayerLensBokeh2(0x0961),
        OverlayLayerLensBokeh3(0x0962),

        OverlayLayerDLLargeCool1(0x09C4),
        OverlayLayerDLLargeCool2(0x09C5),

        OverlayLayerDLLargeWarm1(0x09C6),
        OverlayLayerDLLargeWarm2(0x09C7),

        OverlayLayerDLMediumCool(0x09C8),
        OverlayLayerDLSmallCool(0x09C9),
        OverlayLayerDLSmallWarm(0x09CA),
        OverlayLayerDLTinyCool(0x09CB),
        OverlayLayerDLTinyWarm(0x09CC);

        private final int id;

        OverlayLayerStyle(int value) { id = value; }

        public int getValue() { return id; }
    }

    public static enum OverlayLayerBlendingStyle
    {
        OverlayLayerBlendNone(0),
        OverlayLayerBlendScreen(1),
        OverlayLayerBlendAdd(2),
        OverlayLayerBlendOverlay(3),
        OverlayLayerBlendMultiply(4);

        private final int id;
        OverlayLayerBlendingStyle(int value) {id = value;}
        public int getValue() {return id;}
    }

    /**
     * Codes are powers of two and so can be combined; ScriptCommand keeps mpovId and mpovParams,
     * but process does not unpack them.
     */
    public static enum MPOVCommand
    {
        MpovNone(0),

        MpovViewPlay(0x1),
        MpovViewSet(0x2),

        MpovLayoutNew(0x4),
        MpovLayoutAdd(0x8);

        private final int id;
        MPOVCommand(int value) {id = value;}
        public int getValue() {return id;}
    }

    public static enum MPOVLayoutOption
    {
        NewLayoutOptionStart(0),
        NewLayoutOptionEnd(1);
        private final int id;
        MPOVLayoutOption(int value) {id = value;}
        public int getValue() {return id;}
    }

    /**
     * Codes run 0 to 20 and match the ordinals; transitionSlideInDirection holds the raw int, and
     * nothing here converts it back to a constant.
     */
    public static enum TransitionSlideInType
    {
        PushLeft(0),
        PushRight(1),
        PushDown(2),
        PushUp(3),
        Reserved(4),
        SlideLeft(5),
        SlideRight(6),
        SlideDown(7),
        SlideUp(8),
        CrossZoomIn(9),
        CrossZoomOut(10),
        WipeLeft(11),
        WipeRight(12),
        WipeUp(13),
        WipeDown(14),
        WipeCenterIn(15),
        WipeCenterOut(16),
        BoxSlideLeft(17),
        BoxSlideRight(18),
        BoxSlideUp(19),
        BoxSlideDown(20);
        private final int id;
        TransitionSlideInType(int value) {id = value;}
        public int getValue() {return id;}
    }
}

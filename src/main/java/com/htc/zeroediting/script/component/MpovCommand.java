/*
 * Holds one command as a type code plus six generic integer parameters whose meaning depends on
 * the type. Constructors that take fewer parameters set the rest to 0, and clone copies all seven
 * values.
 */
package com.htc.zeroediting.script.component;

public class MpovCommand {
    /**
     * Command types are single bits from 0x1 to 0x8, so they can be combined with |, while
     * LAYOUT_OPTION_START and LAYOUT_OPTION_END (0 and 1) are a plain two-way choice.
     */
    public static final int MPOV_NONE = 0x00000000;
    public static final int MPOV_VIEW_PLAY = 0x00000001;
    public static final int MPOV_VIEW_SET = 0x00000002;
    public static final int MPOV_LAYOUT_NEW = 0x00000004;
    public static final int MPOV_LAYOUT_ADD = 0x00000008;

    public static final int LAYOUT_OPTION_START = 0x00000000;
    public static final int LAYOUT_OPTION_END = 0x00000001;

    public int mType = MPOV_NONE;
    public int mPar0 = 0;
    public int mPar1 = 0;
    public int mPar2 = 0;
    public int mPar3 = 0;
    public int mPar4 = 0;
    public int mPar5 = 0;

    /**
     * Leaves every field at its initializer: type MPOV_NONE and all parameters 0.
     */
    public MpovCommand() {

    }

    public MpovCommand(int type, int par0) {
        this(type, par0, 0, 0, 0, 0, 0);
    }

    public MpovCommand(int type, int par0, int par1) {
        this(type, par0, par1, 0, 0, 0, 0);
    }

    public MpovCommand(int type, int par0, int par1, int par2, int par3, int par4, int par5) {
        mType = type;
        mPar0 = par0;
        mPar1 = par1;
        mPar2 = par2;
        mPar3 = par3;
        mPar4 = par4;
        mPar5 = par5;
    }

    @Override
    public MpovCommand clone() {
        // Builds the copy field by field from the empty constructor; all values are ints, so the
        // copy shares nothing with the original.
        MpovCommand newMpovCommand = new MpovCommand();
        newMpovCommand.mType = this.mType;
        newMpovCommand.mPar0 = this.mPar0;
        newMpovCommand.mPar1 = this.mPar1;
        newMpovCommand.mPar2 = this.mPar2;
        newMpovCommand.mPar3 = this.mPar3;
        newMpovCommand.mPar4 = this.mPar4;
        newMpovCommand.mPar5 = this.mPar5;
        return newMpovCommand;
    }
}

/*
 * Holds one entry of the chat list. msgComeFrom selects its kind from the companion constants and
 * msgContent holds its text. The other fields carry extra per-entry state and default to empty or
 * false.
 */
package com.melvitia.smartyc.zw.vedioservice.data

class IMdata {
    companion object {
        val KEFU = 0;
        val YONGHU = 1;
        val TITLE = 2;
        val TIME = 3;
        val IMG = 4;
        val HTML = 5;
        val ZIDINGYI_INPUT = 6;
        val PINGJIA = 7;
        val IMGKEFU = 8;
        val IMGSHANGCHUAN = 9;
        /**
         * END is 101, outside the 0 to 12 range used by the other kinds.
         */
        val END = 101;
        val DIANZIQIANMING = 10;
        val SHIMINGRENZHENG = 11;
        val YULAN = 12;
    }

    constructor()
    constructor(msgComeFrom: Int, msgContent: String?,id:String?) {
        this.msgComeFrom = msgComeFrom
        this.msgContent = msgContent
        // The !! throws a NullPointerException when a null id is passed to this constructor.
        this.id = id!!
    }
    constructor(msgComeFrom: Int, msgContent: String?) {
        this.msgComeFrom = msgComeFrom
        this.msgContent = msgContent
    }
    /**
     * Stays KEFU when the no-argument constructor is used.
     */
    var msgComeFrom = KEFU
    var msgContent: String? = null
    var input = ""
    var isSubmit = false;
    var isShimingRenzheng = false
    var id = ""
    var url = ""
    var isSign = false
    var busiName=""
    var impPath=""
    var imeName=""
    var userEventId = ""
    var idCardName = ""
    var chatRoomType=""
    var governmentId=""
    var idCardKey = ""
}

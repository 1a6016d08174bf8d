package com.quabenor.common;

public final class Messages{
	/**
	 * Values are not unique across the class: 50 is MT_TEST_START, MT_TEST_GET and STAT_OK, and 13
	 * is both MT_ALIVE and ERR_BT_DEVICE_NUM_NOT_SUPPORTED, so a code means something only in the
	 * place it is used.
	 */
	public static final byte  MT_CONNECT = 0,
			MT_CREATE_GAME = 1,
			MT_GET_GNUMBER = 2,
			MT_GET_GAMES = 3,
			MT_ANY_PACKETS = 4,
			MT_JOIN_GAME = 5,

			MT_SEND_PACKETS = 6,
			MT_DISCONNECT = 7,
			MT_GET_GAME_STATE = 8,
			MT_GET_GAME_SETUP = 9,
			MT_LEAVE_GAME = 10,
			MT_DELETE_GAME = 11,
				MT_START_GAME = 12,
				MT_ALIVE = 13,
				MT_GAME_OVER = 14,
				MT_LEAVE_GAME_OVER_GAME = 15,
			MT_END_TURN = 16,

			// bt messages for individual games
			MTBT_GET_GAME_INFO = 17,
			MTBT_SEND_PACKET = 18,

			MT_NOTHING = -1,

			MT_TEST_START = 50,
				// server awaits response
			MT_TEST_GET = 50,
				// server trasmitts test data , and terminates response
				MT_TEST_POST = 51,
				// server expects test data, and returns fact that he has recieved it.

			STAT_OK = 50, // ends communication is wanted status
			ERR_GAME_NOT_EXITS = 70,
			ERR_PLAYER_ALREADY_CONNECTED = 71,
			ERR_NOT_CONNECTED = 72,
			ERR_GAME_IS_FULL = 73,
			ERR_NOT_CONNECTED_TO_GAME = 74,
				ERR_GAME_NOT_STARTED = 75,

			ERR_HTTP_CONN = 100, // if http polling errors occur this is it
			ERR_SLOOW_CONN = 101;

	public static final byte ERR_BT_CONN = 102, // for B notifycation of problem
	            ERR_BT_DEVICE_NUM_NOT_SUPPORTED = 13;
}

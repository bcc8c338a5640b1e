/*
 * Holds fixed values shared across the app. These are integer codes for an intent action, message
 * states and account states, text describing the app, client and sender identifiers, and the full
 * URLs of the server API. Every METHOD_ URL is built once, when the interface is initialized, from
 * API_DOMAIN followed by index.php/bs/bs_api/ and an endpoint name, so all of them change together
 * when the domain changes. API_DOMAIN comes from the api.domain system property with a built-in
 * default, and the property is read only at that first initialization, so setting it later has no
 * effect here.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.constants;

/**
 * This interface can be used to define application specific constants.
 */
public interface Constants {
    // Intent Action
    public static final int ACTION_PLAY_SERVICES_DIALOG = 100;

    // - STATE
    public static final int MSG_REGISTER_WITH_GCM = 101;
    /**
     * The MSG_ codes run from 101 to 104 and ACTION_PLAY_SERVICES_DIALOG is 100, so all five are
     * distinct and code comparing them cannot confuse one with another. A new code should keep
     * clear of these values.
     */
    public static final int MSG_REGISTER_WEB_SERVER = 102;
    public static final int MSG_REGISTER_WEB_SERVER_SUCCESS = 103;
    public static final int MSG_REGISTER_WEB_SERVER_FAILURE = 104;

    // - APP STATE
    public static final String APP_NAME = "SPK Buka Sementara";
    /**
     * Plain string literals like these are compile-time constants, so Java copies their values
     * into each class that uses them. A changed value therefore needs those classes recompiled as
     * well.
     */
    public static final String APP_VERSION = "1.0";
    public static final String APP_YEAR = "2015";
    public static final String APP_COPYRIGHT = "SIM Department";

    // - SIMPDAM
    public static final String CLIENT_ID 		= "1";
    public static final String SENDER_ID 		= "YOUR_SENDER_ID";

    // - ACCOUNT STATE
    public static final int ACCOUNT_STATE_DISABLED = 0;
    /**
     * The two account states are 0 and 1, so a state read as an int can be compared directly
     * against either constant.
     */
    public static final int ACCOUNT_STATE_ENABLED = 1;

    // - GCM
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // - API
    public static final String API_DOMAIN = System.getProperty("api.domain", "http://203.0.113.10/bs/");
    /**
     * This extension is joined right after "index", giving "index.php" as the script segment of
     * every endpoint URL below.
     */
    public static final String API_FILE_EXTENSION = ".php";
    public static final String API_VERSION = "v1";
    /**
     * API_DOMAIN comes from a method call, so it is not a compile-time constant. It and every URL
     * built from it are therefore looked up in this interface at run time, not copied into
     * callers. With a domain D ending in a slash, this line yields D +
     * "index.php/bs/bs_api/login". No separator is added after the domain, so a value given
     * through api.domain must end with a slash or the path runs straight into "index".
     */
    public static final String METHOD_ACCOUNT_LOGIN
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "login";
    public static final String METHOD_REGISTER_DEVICE
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "registerDevice";

    public static final String METHOD_GET_NOTIF
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "notification";

    public static final String METHOD_UPDATE_NOTIF
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "updateNotification";

    public static final String METHOD_GET_STOCK
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getStock";

    public static final String METHOD_CREATE_BON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "createBon";

    public static final String METHOD_CREATE_BON_RETUR
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "createBonRetur";

    public static final String METHOD_SIMPAN_BON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "simpanBon";

    public static final String METHOD_HAPUS_BON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "hapusBon";

    public static final String METHOD_SIMPAN_ITEMBON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "simpanItemBon";

    public static final String METHOD_HAPUS_ITEM_BON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "hapusItemBon";

    public static final String METHOD_REKAP_PETUGAS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "rekapPetugas";

    public static final String METHOD_HAPUS_SPK
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "hapusSPK";

    public static final String METHOD_UPLOAD_FOTO
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "upload_foto";

    public static final String METHOD_GET_LOKASI_TS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getLokasiTS";

    public static final String METHOD_GET_FOTO_TS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getFOTOTS";

    public static final String METHOD_DETAIL_BON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "detailBon";

    public static final String METHOD_GET_SPK_BS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getDataSPK";

    public static final String METHOD_GET_ORDER_BS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getDataOrder";

    public static final String METHOD_GET_TAGIHAN
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getTagihan";

    public static final String METHOD_GET_DAFTAR_BON
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getDaftarBon";

    public static final String METHOD_SIMPAN_SPK
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "simpanSPK";

    public static final String METHOD_GET_PETUGAS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "getPetugasBS";

    public static final String METHOD_LOGOUT
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "logout";

    public static final String METHOD_SPK_DOWNLOAD
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "download_spk";

    public static final String METHOD_SPK_UPLOAD
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "upload_realisasi";

    public static final String METHOD_MASTER_DOKUMEN_DOWNLOAD
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "download_master_dokumen";

    public static final String METHOD_MASTER_REALISASI_DOWNLOAD
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "download_master_realisasi";

    public static final String METHOD_CHECK_VERSION
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "cekVersiAPP";

    /**
     * Unlike the other endpoints, this one ends with a slash, so text appended to it becomes a
     * further path segment after infoBS.
     */
    public static final String METHOD_INFO_BS
            = API_DOMAIN + "index" + API_FILE_EXTENSION + "/" + "bs" + "/" + "bs_api" + "/" + "infoBS/";


    public static final int TIMER_UPLOAD = 10000;
}

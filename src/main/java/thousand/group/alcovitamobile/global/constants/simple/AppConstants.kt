/*
 * Gathers the app's shared compile-time constants into one object with nested groups. The groups
 * cover push payload keys, a page size, a Places autocomplete path template, HTTP status codes, a
 * language code, activity request and result codes, camera actions, payment codes, broadcast
 * action names, bundle keys, API field names, Facebook profile fields, filter category names and
 * item types. Nothing here holds state or runs logic. Every member is a const val, so Kotlin
 * inlines each value into the code that reads it, and a changed value only takes effect where that
 * code is recompiled.
 */
package thousand.group.alcovitamobile.global.constants.simple

object AppConstants {
    /**
     * PUSH_TYPE_SIMPLE holds the same text as ApiFieldConstants.push, and PUSH_WEB_ID the same as
     * ApiFieldConstants.web_view_id. They are still separate constants, so editing one leaves the
     * other unchanged, and any comparison between them would then stop matching.
     */
    const val PUSH_TYPE_SIMPLE="push"
    const val PUSH_TYPE_TOPIC="topic"
    const val PUSH_TYPE="type"
    const val PUSH_BODY="body"
    const val PUSH_TITLE="title"
    const val PUSH_IMAGE="image"
    const val PUSH_WEB_ID="web_view_id"
    const val MESSAGE = "message"
    /**
     * Unlike the string keys around it, this is an Int count, and callers get the literal 5
     * inlined at compile time.
     */
    const val PAGE_LIMIT = 5
    /**
     * Relative path and query for the Google Places Autocomplete JSON service, meant for
     * String.format with two %s slots filled in order: the typed input, then the location as
     * lat,lng. The fixed parameters limit results to addresses in country kz, in Russian, within
     * radius 15000 with strictbounds. For example, String.format(PLACES_API, query, loc) places
     * query after input= and loc after location=. The query should be URL-encoded first, because a
     * raw space or & would break the query string.
     */
    const val PLACES_API = "maps/api/place/autocomplete/json?types=address&radius=15000&strictbounds&key=YOUR_PLACES_API_KEY&components=country:kz&language=ru&input=%s&location=%s"
    const val ADDRESS = "ADDRESS"

    /**
     * Plain Int HTTP status codes, so they are compared with a numeric response code, not with
     * text.
     */
    object StatusCodeConstants {
        const val STATUS_CODE_200 = 200
        const val STATUS_CODE_400 = 400
        const val STATUS_CODE_401 = 401
        const val STATUS_CODE_402 = 402
        const val STATUS_CODE_404 = 404
    }

    object LangModes {
        const val RUS = "ru"
    }

    /**
     * Request and result codes 1 to 3 do not overlap the camera request codes 10 to 12, so a
     * single result handler can tell the two sets apart.
     */
    object ActivityResultConstants {
        const val statusAuthExist = 1
        const val statusNothing = 2
        const val loginUserRequestCode = 3
    }

    object CameraActionConstants {
        /**
         * A MIME wildcard that matches any image subtype, such as image/png or image/jpeg.
         */
        const val imageType = "image/*"
        const val GALLERY_PHOTO_REQUEST_CODE = 10
        const val CAMERA_PHOTO_REQUEST_CODE = 11
        const val DELETE_PHOTO_REQUEST_CODE = 12
        const val ON_DELETE_CLICKED = "ON_DELETE_CLICKED"
        const val ON_LOAD_SUCCESS = "ON_LOAD_SUCCESS"
        const val ON_LOAD_ERROR = "ON_LOAD_ERROR"
    }

    /**
     * CASH and CARD reuse the numbers 1 and 2, the same as statusAuthExist and statusNothing. Only
     * the group tells which meaning a given 1 or 2 carries.
     */
    object PaymentMethods {
        const val CASH = 1
        const val CARD = 2
    }

    /**
     * Each value is a distinct string, and most equal their constant's name. A hand-typed literal
     * with a typo would simply never match, so use the constants on both the sending and the
     * receiving side.
     */
    object LocalizedActionConstants {
        /**
         * The value drops the ACTION_ prefix that the name carries, so it differs from its own
         * name.
         */
        const val ACTION_LOCATION_TRACKER_SERVICE = "LOCATION_TRACKER_SERVICE"
        const val ACTION_LOCATION_REQUEST_ON = "ACTION_LOCATION_REQUEST_ON"
        const val ACTION_LOCATION_REQUEST_OFF = "ACTION_LOCATION_REQUEST_OFF"
        const val ACTION_LOCATION_REQUEST_DATA = "ACTION_LOCATION_REQUEST_DATA"
        const val ACTION_LOCATION_REQUEST_ERROR = "ACTION_LOCATION_REQUEST_ERROR"
        const val ACTION_LOCATION_SELECTED = "ACTION_LOCATION_SELECTED"
        const val FINISH_LOGIN_ACTIVITY = "FINISH_LOGIN_ACTIVITY"
        const val BANNER_DETAIL_LOAD_AGAIN = "BANNER_DETAIL_LOAD_AGAIN"
        const val DIALOG_MESSAGE_SUCCESS_INT = "DIALOG_MESSAGE_SUCCESS_INT"
        const val DIALOG_MESSAGE_ERROR_INT = "DIALOG_MESSAGE_ERROR_INT"
        const val DIALOG_MESSAGE_SUCCESS_STR = "DIALOG_MESSAGE_SUCCESS_STR"
        const val DIALOG_MESSAGE_ERROR_STR = "DIALOG_MESSAGE_ERROR_STR"
        const val VK_LOGIN = "VK_LOGIN"
        const val VK_REG = "VK_REG"
        const val ON_ITEM_SELECTED = "ON_ITEM_SELECTED"
        const val OPEN_KEYBOARD = "OPEN_KEYBOARD"
        const val CLOSE_KEYBOARD = "CLOSE_KEYBOARD"
        const val RESET_PRODUCT_ITEM = "RESET_PRODUCT_ITEM"
        const val TOAST_MESSAGE_INT = "TOAST_MESSAGE_INT"
        const val TOAST_MESSAGE_STR = "TOAST_MESSAGE_STR"
        const val GO_TO_MAIN_FRAGMENT = "GO_TO_MAIN_FRAGMENT"
        const val OPEN_FILTER_PAGE = "OPEN_FILTER_PAGE"
        const val PARSE_FILTER_PARAMS_SEARCH = "PARSE_FILTER_PARAMS_SEARCH"
        const val LOAD_LIST_AGAIN = "LOAD_LIST_AGAIN"
        /**
         * The value is SHOW_PROGRESS_BAR, not the constant's name, so a match on the name text
         * would fail.
         */
        const val PROGRESS_BAR_MESSAGE = "SHOW_PROGRESS_BAR"
        const val SHOULD_AUTH = "SHOULD_AUTH"
        const val SHOULD_AUTH_HOME = "SHOULD_AUTH_HOME"
        const val USER_EXIT = "USER_EXIT"
        const val DISMISS_FILTER_PAGE = "DISMISS_FILTER_PAGE"
        const val PARSE_FILTER_PARAMS = "PARSE_FILTER_PARAMS"
        const val UPDATE_PROFILE = "UPDATE_PROFILE"
    }

    /**
     * Every value in this group equals its constant's name, so two keys collide only if two names
     * are identical.
     */
    object BundleConstants {
        const val ACTUAL_PRICE = "ACTUAL_PRICE"
        const val FLOAT = "FLOAT"
        const val PURCHASE_NUMBER = "PURCHASE_NUMBER"
        const val DISCOUNT_PERCENT = "DISCOUNT_PERCENT"
        const val DISCOUNT_PRICE = "DISCOUNT_PRICE"
        const val ARCTICLE_NUMBER = "ARCTICLE_NUMBER"
        const val DISCOUNT_VISIBILITY = "DISCOUNT_VISIBILITY"
        const val MEMBER_TYPE_TEXT = "MEMBER_TYPE_TEXT"
        const val MEMBER_TYPE_BACK = "MEMBER_TYPE_BACK"
        const val MEMBER_TYPE_VISIBILITY = "MEMBER_TYPE_VISIBILITY"
        const val NAME = "NAME"
        const val EMAIL = "EMAIL"
        const val PHONE = "PHONE"
        const val IMAGE = "IMAGE"
        /**
         * Paired keys such as STATUS_CURRENT and STATUS_CURRENT_INT let a text form and an Int
         * form of one status sit in the same bundle without overwriting each other.
         */
        const val STATUS_CURRENT = "STATUS_CURRENT"
        const val STATUS_CURRENT_INT = "STATUS_CURRENT_INT"
        const val STATUS_MIN = "STATUS_MIN"
        const val STATUS_MIN_INT = "STATUS_MIN_INT"
        const val STATUS_MAX = "STATUS_MAX"
        const val STATUS_MAX_INT = "STATUS_MAX_INT"
        const val PROMT_TEXT = "PROMT_TEXT"
        const val BOOLEAN = "BOOLEAN"
        const val STATUS_PARAMS_VISIBLE = "STATUS_PARAMS_VISIBLE"
        const val SPINNER_LIST = "SPINNER_LIST"
        const val ACTIVITY_NAME = "ACTIVITY_NAME"
        /**
         * These are generic numbered keys. Whichever number the writer puts a value under is the
         * one the reader must use.
         */
        const val PARAMS_1 = "PARAMS_1"
        const val PARAMS_2 = "PARAMS_2"
        const val PARAMS_3 = "PARAMS_3"
        const val PARAMS_4 = "PARAMS_4"
        const val TERMS_TEXT = "TERMS_TEXT"
        const val TERMS_COLOR_RES = "TERMS_COLOR_RES"
        const val PRIVACY_TEXT = "PRIVACY_TEXT"
        const val PRIVACY_COLOR_RES = "PRIVACY_COLOR_RES"
        const val FORM_BTN_ALPHA = "FORM_BTN_ALPHA"
        const val FORM_BTN_ENABLE = "FORM_BTN_ENABLE"
        const val HINT_TEXT = "HINT_TEXT"
        const val BUNDLE_STRING = "BUNDLE_STRING"
        const val BUNDLE_TEXT = "BUNDLE_TEXT"
        const val BUNDLE_INT = "BUNDLE_INT"
        const val BUNDLE_INT_1 = "BUNDLE_INT_1"
        const val BUNDLE_INT_2 = "BUNDLE_INT_2"
        const val BUNDLE_MODEL = "BUNDLE_MODEL"
        const val BUNDLE_MODEL_SIMPLE = "BUNDLE_MODEL_SIMPLE"
        const val SCAN_QR_VISIBLITY = "SCAN_QR_VISIBLITY"
        const val QR_VISIBILITY = "QR_VISIBILITY"
        const val QR_ICON = "QR_ICON"
        const val COMMENT_TEXT = "COMMENT_TEXT"
        const val PURCHASE_NUMBER_VISIBILITY = "PURCHASE_NUMBER_VISIBILITY"
        const val HISTORY_ICON_RESOURCE = "HISTORY_ICON_RESOURCE"
        const val HISTORY_TEXT_RESOURCE = "HISTORY_TEXT_RESOURCE"
        const val HISTORY_DEL_ADDRESS = "HISTORY_DEL_ADDRESS"
        const val HISTORY_TOTAL_PRICE = "HISTORY_TOTAL_PRICE"
        const val HISTORY_DEL_PRICE = "HISTORY_DEL_PRICE"
        const val HISTORY_PRICE = "HISTORY_PRICE"

        const val BASKET_TOTAL_PRICE = "BASKET_TOTAL_PRICE"
        const val BASKET_TOTAL_COUNT = "BASKET_TOTAL_COUNT"
        const val BASKET_DELIVERY_PRICE = "BASKET_DELIVERY_PRICE"
        const val BASKET_DELIVERY_TOTAL_PRICE = "BASKET_DELIVERY_TOTAL_PRICE"

        const val CARD_COLOR = "CARD_COLOR"
        const val CASH_COLOR = "CASH_COLOR"
    }

    /**
     * Wire names for request and response fields. The values are snake_case and can differ from
     * the Kotlin names.
     */
    object ApiFieldConstants {
        const val push = "push"
        const val web_view_id = "web_view_id"
        /**
         * This value is a MIME type, text/html, not a field name like the others in this group.
         */
        const val mimeType = "text/html"
        const val token = "token"
        const val user_id = "user_id"
        const val city_id = "city_id"
        const val page = "page"
        const val type = "type"
        const val code = "code"
        const val comment = "comment"
        const val description = "description"
        const val price_min = "price_min"
        const val price_max = "price_max"
        const val product_id = "product_id"
        /**
         * The name is camelCase, but the value is basket_id, so use the constant to keep the wire
         * name right.
         */
        const val basketId = "basket_id"
        const val service_id = "service_id"
        const val order_id = "order_id"
        const val count = "count"
        const val lang = "lang"
        const val password = "password"
        const val password_old = "password_old"
        const val password_new = "password_new"
        const val email = "email"
        const val phone = "phone"
        const val name = "name"
        const val gender = "gender"
        const val do_not_disturb = "do_not_disturb"
        const val address = "address"
        const val age = "age"
        const val delivery_time = "delivery_time"
        const val star = "star"
        const val year = "year"
        const val image = "image"
        const val table = "table"
        const val time = "time"
        const val price = "price"
        const val cat_id = "cat_id"
        const val brand_id = "brand_id"
        const val brand_model_id = "brand_model_id"
        const val avatar = "avatar"
        const val device_token = "device_token"
        const val device_type = "device_type"
        const val country_id = "country_id"
        const val phone_country_code = "phone_country_code"
    }

    /**
     * Field names of a Facebook Graph user profile.
     */
    object FacebookConstants {
        const val email = "email"
        const val firstName = "first_name"
        const val lastName = "last_name"
        const val id = "id"
    }

    /**
     * The values are compared as exact strings. Characteristic starts with a capital letter, so a
     * lowercase characteristic would not match it.
     */
    object FilterCategoryNames {
        const val volume = "volume"
        const val combination_with_a_meal = "combination_with_a_meal"
        const val vivino = "vivino"
        const val grape_sort_id = "grape_sort_id"
        const val alc_percent = "alc_percent"
        const val trapeza_id = "trapeza_id"
        const val style = "style"
        const val color = "color"
        const val Characteristic = "Characteristic"
    }

    object SimpleTypes {
        const val DETAIL = "DETAIL"
        const val SERVICE = "SERVICE"
    }
}

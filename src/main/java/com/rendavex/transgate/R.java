package com.rendavex.transgate;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int error = 2131427376;
        public static int hrcondition = 2131427377;
        public static int info = 2131427380;
        public static int instant_app = 2131427381;
        public static int loading_dialog = 2131427382;
        public static int message_success = 2131427403;
        public static int success = 2131427445;
        public static int tools_modal = 2131427447;
        public static int verify_dialog = 2131427448;

        public static int activity_attestations = 2131427356;
        public static int activity_barcode_scanner = 2131427357;
        public static int activity_hooks = 2131427358;
        public static int attestations_item = 2131427359;

        public static int message_box = 2131427402;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int backhome = 2131165306;
        public static int bottom_radius = 2131165312;
        public static int bullet_point = 2131165322;
        public static int circle_background = 2131165324;
        public static int fail = 2131165351;
        public static int left_round_corner = 2131165375;
        public static int tools_dialog = 2131165455;
        public static int try_again = 2131165458;
        public static int white_bullet_point = 2131165459;
        public static int shape_dialog = 2131165452;

        public static int button_radius = 2131165323;

        public static int delete = 2131165344;
        public static int baseline_search_24 = 2131165311;
        public static int search_bg = 2131165450;
        public static int serch_bg = 2131165451;
        public static int baseline_refresh_24 = 2131165310;
        public static int baseline_arrow_back_ios_24 = 2131165307;
        public static int baseline_arrow_forward_ios_24 = 2131165308;
        public static int more = 2131165398;
        public static int baseline_close_24 = 2131165309;

        public static int btn_logo = 2131165317;
        public static int empty = 2131165350;
        public static int ic_launcher_background = 2131165364;
        public static int ic_launcher_foreground = 2131165365;
        public static int main_card_bg = 2131165387;
        public static int sys = 2131165453;
    }

    public static final class id {
        private id() {
        }

        public static int floatingImageView = 2131230935;

        public static int previewView = 2131231116;

        public static int titleText = 2131231236;

        public static int backButton = 2131230812;

        public static int instant_app = 2131230973;

        public static int header = 2131230949;

        public static int list_item_text = 2131230993;

        public static int recycler_view = 2131231123;

        public static int hrConditionLayout = 2131230959;

        public static int contentTextView = 2131230859;

        public static int TryAgain = 2131230734;

        public static int messageTextView = 2131231027;

        public static int cancelLayout = 2131230829;

        public static int clearLayout = 2131230844;

        public static int cancel_button = 2131230830;

        public static int infoLayout = 2131230971;

        public static int switchLayout = 2131231201;

        public static int titleTextView = 2131231237;

        public static int closeButton = 2131230849;

        public static int loading_dialog = 2131230995;

        public static int loading_text = 2131230997;

        public static int design_bottom_sheet = 2131230878;

        public static int loadingCardView = 2131230994;

        public static int verifyCardView = 2131231262;

        public static int logoImageView = 2131230998;

        public static int verifyMsgTextView = 2131231263;

        public static int confirm_button = 2131230854;

        public static int loading_layout = 2131230996;

        public static int hrConditionCard = 2131230958;

        public static int progressBar = 2131231117;

        public static int emptyImageView = 2131230909;

        public static int issuerTextView = 2131230977;

        public static int siteTextView = 2131231168;

        public static int timestampTextView = 2131231233;

        public static int verifyButtonTextView = 2131231261;

        public static int schemaErrorLayout = 2131231139;

        public static int main = 2131231000;

        public static int exitButton = 2131230915;

        public static int instantExitButton = 2131230972;

        public static int scan = 2131231138;

        public static int refreshLayout = 2131231124;

        public static int search_container = 2131231150;

        public static int search_edit_text = 2131231152;

        public static int toolsImageView = 2131231240;

        public static int successLayout = 2131231199;

        public static int row = 2131231132;

        public static int tools_modal = 2131231241;

        public static int bullet_point = 2131230825;

        public static int gallery_button = 2131230940;

        public static int webView = 2131231274;

    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
        public static int network_security_config = 2131886083;
    }

    public static final class anim{
        private anim(){
        }

        public static int fade_in = 2130771996;
        public static int fade_out = 2130771997;

        public static int push_buttom_in = 2130772014;
        public static int push_up_out = 2130772015;
    }

    public static final class mipmap{

        private mipmap(){
        }

        public static int error = 2131558402;
        public static int cell_bg = 2131558401;

        public static int announce_delete = 2131558400;

        public static int scan = 2131558409;

        public static int logo = 2131558406;

        public static int schemas_bg = 2131558410;

        public static int page3_bg = 2131558407;

        public static int page3_success = 2131558408;

        public static int ic_launcher = 2131558403;

        public static int ic_launcher_foreground = 2131558404;

        public static int ic_launcher_round = 2131558405;
    }

    public static final class style{
        private style(){
        }

        public static int FadeDialogAnimation = 2131755304;

        public static int dialogWindowAnim = 2131756142;

        public static int fullDialog = 2131756143;

        public static int Theme_TransGate = 2131755643;

        public static int Base_Theme_TransGate = 2131755131;

    }

    public static final class color{
        private color(){
        }

        public static int black = 2131034145;
        public static int white = 2131034900;
    }

    public static final class string{
        private string(){
        }
        public static int app_name = 2131689500;
        public static int cancel = 2131689515;

        public static int created_on = 2131689538;

        public static int title_dynamicfeature = 2131689661;
    }
}

package com.galberel.zealer;

public final class R {
    public static final class anim {
        public static final int large_lading=0x7f040000;
        public static final int small_blue_loading=0x7f040001;
    }
    public static final class attr {
        public static final int animationDuration=0x7f010008;
        public static final int closedHandle=0x7f01000c;
        public static final int dashline_color=0x7f010005;
        public static final int distance=0x7f010007;
        public static final int linearFlying=0x7f01000a;
        public static final int openedHandle=0x7f01000b;
        public static final int position=0x7f010009;
        public static final int segments_cnt=0x7f010004;
        public static final int textBold=0x7f010003;
        public static final int textColor=0x7f010001;
        public static final int textContent=0x7f010000;
        public static final int textSize=0x7f010002;
        public static final int text_size=0x7f010006;
        public static final int transitionDrawable=0x7f01000d;
        public static final int transitionDrawableLength=0x7f01000e;
        public static final int transitionTextColorDown=0x7f010010;
        public static final int transitionTextColorUp=0x7f01000f;
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int blue=0x7f050002;
        public static final int candidate_txt_chosen=0x7f050007;
        public static final int candidate_txt_idle=0x7f050006;
        public static final int common_color=0x7f050005;
        public static final int gray=0x7f050003;
        public static final int red=0x7f050001;
        public static final int transparent=0x7f050004;
    }
    public static final class drawable {
        public static final int about_product=0x7f020000;
        public static final int about_product_normal=0x7f020001;
        public static final int about_product_pressed=0x7f020002;
        public static final int back_category=0x7f020003;
        public static final int back_category_normal=0x7f020004;
        public static final int back_category_pressed=0x7f020005;
        public static final int back_normal=0x7f020006;
        public static final int back_pressed=0x7f020007;
        public static final int back_to_last=0x7f020008;
        public static final int btn_enter=0x7f020009;
        public static final int btn_enter_normal=0x7f02000a;
        public static final int btn_enter_pressed=0x7f02000b;
        public static final int btn_finish_normal=0x7f02000c;
        public static final int btn_finish_pressed=0x7f02000d;
        public static final int candidate_txt_color=0x7f02000e;
        public static final int channal_default_img=0x7f02000f;
        public static final int channel_img_car=0x7f020010;
        public static final int channel_img_curio=0x7f020011;
        public static final int channel_img_family=0x7f020012;
        public static final int channel_img_fation=0x7f020013;
        public static final int channel_img_female=0x7f020014;
        public static final int channel_img_finance=0x7f020015;
        public static final int channel_img_food=0x7f020016;
        public static final int channel_img_game=0x7f020017;
        public static final int channel_img_health=0x7f020018;
        public static final int channel_img_house=0x7f020019;
        public static final int channel_img_inland=0x7f02001a;
        public static final int channel_img_international=0x7f02001b;
        public static final int channel_img_movie=0x7f02001c;
        public static final int channel_img_netbo=0x7f02001d;
        public static final int channel_img_sinabo=0x7f02001e;
        public static final int channel_img_sports=0x7f02001f;
        public static final int channel_img_star=0x7f020020;
        public static final int channel_img_tech=0x7f020021;
        public static final int channel_img_travel=0x7f020022;
        public static final int channel_img_war=0x7f020023;
        public static final int channel_list_background=0x7f020024;
        public static final int channel_list_item_background=0x7f020025;
        public static final int channel_list_selector=0x7f020026;
        public static final int channel_list_title=0x7f020027;
        public static final int content_backgroud=0x7f020028;
        public static final int delete_channel=0x7f020029;
        public static final int finish_choose=0x7f02002a;
        public static final int guide_p01=0x7f02002b;
        public static final int guide_p02=0x7f02002c;
        public static final int guide_p03=0x7f02002d;
        public static final int guide_p04=0x7f02002e;
        public static final int guide_p05=0x7f02002f;
        public static final int guide_p06=0x7f020030;
        public static final int guide_p07=0x7f020031;
        public static final int guide_p08=0x7f020032;
        public static final int guide_p09=0x7f020033;
        public static final int guide_p10=0x7f020034;
        public static final int ic_item_arrow=0x7f020035;
        public static final int icon=0x7f020036;
        public static final int indexbg=0x7f020037;
        public static final int item_del_normal=0x7f020038;
        public static final int item_del_pressed=0x7f020039;
        public static final int item_gudie_add_channel=0x7f02003a;
        public static final int large_loading_01=0x7f02003b;
        public static final int large_loading_02=0x7f02003c;
        public static final int large_loading_03=0x7f02003d;
        public static final int large_loading_04=0x7f02003e;
        public static final int large_loading_05=0x7f02003f;
        public static final int large_loading_06=0x7f020040;
        public static final int line=0x7f020041;
        public static final int news_recommend=0x7f020042;
        public static final int news_recommend_normal=0x7f020043;
        public static final int news_recommend_pressed=0x7f020044;
        public static final int next_page=0x7f020045;
        public static final int next_page_normal=0x7f020046;
        public static final int next_page_pressed=0x7f020047;
        public static final int perv_page=0x7f020048;
        public static final int perv_page_normal=0x7f020049;
        public static final int perv_page_pressed=0x7f02004a;
        public static final int popwin_tip_left=0x7f02004b;
        public static final int popwin_tip_mid=0x7f02004c;
        public static final int popwin_tip_right=0x7f02004d;
        public static final int recommend_sms_send=0x7f02004e;
        public static final int recommend_sms_send_normal=0x7f02004f;
        public static final int recommend_sms_send_pressed=0x7f020050;
        public static final int refresh_normal=0x7f020051;
        public static final int refresh_page=0x7f020052;
        public static final int refresh_pressed=0x7f020053;
        public static final int shape_candidate_chose=0x7f020054;
        public static final int shape_candidate_disable=0x7f020055;
        public static final int shape_candidate_idle=0x7f020056;
        public static final int shape_news_operate_menu_background=0x7f020057;
        public static final int shape_weibo_note_title_bg=0x7f020058;
        public static final int share_news=0x7f020059;
        public static final int share_news_normal=0x7f02005a;
        public static final int share_news_pressed=0x7f02005b;
        public static final int side_next_page=0x7f02005c;
        public static final int side_next_page_normal=0x7f02005d;
        public static final int side_next_page_pressed=0x7f02005e;
        public static final int side_perv_page=0x7f02005f;
        public static final int side_perv_page_normal=0x7f020060;
        public static final int side_perv_page_pressed=0x7f020061;
        public static final int small_blue_loading_1=0x7f020062;
        public static final int small_blue_loading_2=0x7f020063;
        public static final int small_blue_loading_3=0x7f020064;
        public static final int small_blue_loading_4=0x7f020065;
        public static final int small_blue_loading_5=0x7f020066;
        public static final int small_blue_loading_6=0x7f020067;
        public static final int small_blue_loading_7=0x7f020068;
        public static final int small_blue_loading_8=0x7f020069;
        public static final int source_news=0x7f02006a;
        public static final int source_news_normal=0x7f02006b;
        public static final int source_news_pressed=0x7f02006c;
        public static final int to_add_channel=0x7f02006d;
        public static final int to_add_normal=0x7f02006e;
        public static final int to_add_pressed=0x7f02006f;
        public static final int to_del_channel=0x7f020070;
        public static final int to_del_normal=0x7f020071;
        public static final int to_del_pressed=0x7f020072;
        public static final int transmit_to_weibo=0x7f020073;
        public static final int transmit_to_weibo_noamal=0x7f020074;
        public static final int transmit_to_weibo_pressed=0x7f020075;
        public static final int user_guide_normal=0x7f020076;
        public static final int user_guide_pressed=0x7f020077;
        public static final int user_guider=0x7f020078;
    }
    public static final class id {
        public static final int auth_code_page_mask=0x7f070050;
        public static final int bottom=0x7f070001;
        public static final int btn_send_recommend_sms=0x7f07003a;
        public static final int cahnnelCategoryPageControl=0x7f070014;
        public static final int categoryScroller=0x7f070004;
        public static final int category_bottom_pager=0x7f070006;
        public static final int category_bottom_split_line=0x7f070008;
        public static final int category_top_menu_group=0x7f070005;
        public static final int category_top_split_line=0x7f070007;
        public static final int cell_icon=0x7f070019;
        public static final int cell_label=0x7f07001a;
        public static final int channelListItemImage=0x7f07000c;
        public static final int channelListItemTitle=0x7f07000d;
        public static final int channel_item=0x7f070018;
        public static final int channelsListView=0x7f07000f;
        public static final int contentNewTitle=0x7f070023;
        public static final int contentNewsSite=0x7f070024;
        public static final int guide_add_icon=0x7f07001c;
        public static final int guide_add_label=0x7f07001d;
        public static final int guide_tgallery_crumb=0x7f07004c;
        public static final int imgbtn_about_back=0x7f07000b;
        public static final int imgbtn_about_zealer=0x7f070013;
        public static final int imgbtn_channel_category_next_page=0x7f070017;
        public static final int imgbtn_channel_category_perv_page=0x7f070015;
        public static final int imgbtn_del_channel=0x7f07001b;
        public static final int imgbtn_detail_back_category=0x7f07001f;
        public static final int imgbtn_detail_back_preview=0x7f07001e;
        public static final int imgbtn_finish_choose=0x7f07000e;
        public static final int imgbtn_news_back_detail=0x7f07002b;
        public static final int imgbtn_news_post_to_weibo=0x7f07002c;
        public static final int imgbtn_news_preview_perv_page=0x7f070034;
        public static final int imgbtn_news_previrew_next_page=0x7f070036;
        public static final int imgbtn_preview_back_category=0x7f07002f;
        public static final int imgbtn_preview_refresh=0x7f070031;
        public static final int imgbtn_recommend_back_detail=0x7f070037;
        public static final int imgbtn_recommend_to_friends=0x7f070020;
        public static final int imgbtn_share_news=0x7f070021;
        public static final int imgbtn_to_add_channel=0x7f070010;
        public static final int imgbtn_to_del_channel=0x7f070011;
        public static final int imgbtn_user_guide=0x7f070012;
        public static final int imgbtn_visit_source=0x7f070022;
        public static final int imgbtn_weibo_back_category=0x7f070052;
        public static final int imgbtn_weibo_back_detail=0x7f07006f;
        public static final int imgbtn_weibo_back_preview=0x7f070051;
        public static final int imgbtn_weibo_share_to_mine=0x7f070053;
        public static final int imgbtn_weibo_transmit=0x7f070070;
        public static final int left=0x7f070002;
        public static final int newsPreviewPageControl=0x7f070033;
        public static final int newsPreviewScroller=0x7f070032;
        public static final int news_block01=0x7f07003b;
        public static final int news_block02=0x7f070040;
        public static final int news_block03=0x7f070044;
        public static final int news_img01=0x7f07003e;
        public static final int news_img02=0x7f070049;
        public static final int news_img03=0x7f070048;
        public static final int news_info01=0x7f07003f;
        public static final int news_info02=0x7f070043;
        public static final int news_info03=0x7f070047;
        public static final int news_weibo_note=0x7f07002d;
        public static final int panelContent=0x7f07000a;
        public static final int panelHandle=0x7f070009;
        public static final int picture_guide_gallery=0x7f07004e;
        public static final int pop_main=0x7f07004a;
        public static final int pop_tip_txt=0x7f07004b;
        public static final int preview_main=0x7f07002e;
        public static final int recommend_sms_content=0x7f070039;
        public static final int recommend_to_who=0x7f070038;
        public static final int right=0x7f070003;
        public static final int share_through_easyweibo=0x7f07002a;
        public static final int share_through_mail=0x7f070027;
        public static final int share_through_sinaweibo=0x7f070028;
        public static final int share_through_tencentweibo=0x7f070029;
        public static final int source01=0x7f07003d;
        public static final int source02=0x7f070042;
        public static final int source03=0x7f070046;
        public static final int theNewsContent=0x7f070026;
        public static final int theNewsImage=0x7f070025;
        public static final int title01=0x7f07003c;
        public static final int title02=0x7f070041;
        public static final int title03=0x7f070045;
        public static final int title_guide_tgallery=0x7f07004d;
        public static final int top=0x7f070000;
        public static final int txt_channel_category_page_info=0x7f070016;
        public static final int txt_news_preview_page_info=0x7f070035;
        public static final int txt_preview_topic=0x7f070030;
        public static final int web_weibo_auth=0x7f07004f;
        public static final int weibo_block01=0x7f07005d;
        public static final int weibo_block02=0x7f070063;
        public static final int weibo_block03=0x7f070069;
        public static final int weibo_comment_note=0x7f070071;
        public static final int weibo_detail_msg_img=0x7f070058;
        public static final int weibo_detail_msg_text=0x7f070057;
        public static final int weibo_detail_msg_time=0x7f070056;
        public static final int weibo_detail_user_icon=0x7f070054;
        public static final int weibo_detail_user_name=0x7f070055;
        public static final int weibo_list_msg_time01=0x7f070060;
        public static final int weibo_list_msg_time02=0x7f070066;
        public static final int weibo_list_msg_time03=0x7f07006c;
        public static final int weibo_list_user_icon01=0x7f07005e;
        public static final int weibo_list_user_icon02=0x7f070064;
        public static final int weibo_list_user_icon03=0x7f07006a;
        public static final int weibo_list_user_name01=0x7f07005f;
        public static final int weibo_list_user_name02=0x7f070065;
        public static final int weibo_list_user_name03=0x7f07006b;
        public static final int weibo_msg_img01=0x7f070062;
        public static final int weibo_msg_img02=0x7f070068;
        public static final int weibo_msg_img03=0x7f07006e;
        public static final int weibo_msg_info01=0x7f070061;
        public static final int weibo_msg_info02=0x7f070067;
        public static final int weibo_msg_info03=0x7f07006d;
        public static final int weibo_retweeted_block=0x7f07005a;
        public static final int weibo_retweeted_line=0x7f070059;
        public static final int weibo_retweeted_msg_img=0x7f07005c;
        public static final int weibo_retweeted_msg_text=0x7f07005b;
    }
    public static final class layout {
        public static final int about_us=0x7f030000;
        public static final int blank_view=0x7f030001;
        public static final int candidate_channel_item=0x7f030002;
        public static final int candidate_channel_list=0x7f030003;
        public static final int channel_category=0x7f030004;
        public static final int channel_item=0x7f030005;
        public static final int guide_add_channel=0x7f030006;
        public static final int loading_layer=0x7f030007;
        public static final int news_detail=0x7f030008;
        public static final int news_operate_menu=0x7f030009;
        public static final int news_post_weibo=0x7f03000a;
        public static final int news_preview=0x7f03000b;
        public static final int news_sms_share=0x7f03000c;
        public static final int news_template_01=0x7f03000d;
        public static final int news_template_02=0x7f03000e;
        public static final int news_template_03=0x7f03000f;
        public static final int news_template_04=0x7f030010;
        public static final int pop_tip=0x7f030011;
        public static final int user_guide_gallery=0x7f030012;
        public static final int weibo_auth_web=0x7f030013;
        public static final int weibo_detail=0x7f030014;
        public static final int weibo_template=0x7f030015;
        public static final int weibo_transmit=0x7f030016;
        public static final int welcome=0x7f030017;
    }
    public static final class raw {
        public static final int zealer_channel_config=0x7f060000;
        public static final int zealer_news_cache=0x7f060001;
        public static final int zealer_user_token=0x7f060002;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int btn_txt_cancle=0x7f080002;
        public static final int btn_txt_sure=0x7f080001;
        public static final int dialog_tip_auth_fail_reason=0x7f08001a;
        public static final int dialog_tip_auth_zealer_to_visit_sina_weibo=0x7f08000b;
        public static final int dialog_tip_download_wating=0x7f080016;
        public static final int dialog_tip_exit_ensure=0x7f080018;
        public static final int dialog_tip_going_setting_network=0x7f08000f;
        public static final int dialog_tip_has_new_version_for_update=0x7f080014;
        public static final int dialog_tip_network_status_bad_get_not_data=0x7f080011;
        public static final int dialog_tip_no_cache_data_under_without_network=0x7f080012;
        public static final int dialog_tip_share_news_to_weibo_fail_without_network=0x7f08001c;
        public static final int dialog_tip_share_weibo_tomine_fail_without_network=0x7f08001b;
        public static final int dialog_tip_visit_source_news_fail_to_without_network=0x7f08001d;
        public static final int dialog_tip_weibo_auth_need_network=0x7f08000c;
        public static final int dialog_title_auth_fail=0x7f080019;
        public static final int dialog_title_contacts_list=0x7f080008;
        public static final int dialog_title_didnot_auth=0x7f08000a;
        public static final int dialog_title_downloading=0x7f080015;
        public static final int dialog_title_exit=0x7f080017;
        public static final int dialog_title_network_check=0x7f08000e;
        public static final int dialog_title_network_status_bad=0x7f080010;
        public static final int dialog_title_tip=0x7f080007;
        public static final int dialog_title_version_check=0x7f080013;
        public static final int label_recommend_to=0x7f080009;
        public static final int tip_doing_weibo_auth=0x7f08000d;
        public static final int title_about_zealer=0x7f080003;
        public static final int title_zealer_qa=0x7f080005;
        public static final int txt_intro_zealer=0x7f080004;
        public static final int txt_zealer_qa=0x7f080006;
    }
    public static final class style {
        public static final int dialogMenu=0x7f090000;
        public static final int loadingLayer=0x7f090001;
    }
    public static final class styleable {
/** Attributes that can be used with a DashLineEditText.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DashLineEditText_dashline_color com.galberel.zealer:dashline_color}</code></td><td></td></tr>
           <tr><td><code>{@link #DashLineEditText_distance com.galberel.zealer:distance}</code></td><td></td></tr>
           <tr><td><code>{@link #DashLineEditText_segments_cnt com.galberel.zealer:segments_cnt}</code></td><td></td></tr>
           <tr><td><code>{@link #DashLineEditText_text_size com.galberel.zealer:text_size}</code></td><td></td></tr>
           </table>
           @see #DashLineEditText_dashline_color
           @see #DashLineEditText_distance
           @see #DashLineEditText_segments_cnt
           @see #DashLineEditText_text_size
         */
        public static final int[] DashLineEditText = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#dashline_color}
          attribute's value can be found in the {@link #DashLineEditText} array.
          @attr name com.galberel.zealer:dashline_color
        */
        public static final int DashLineEditText_dashline_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#distance}
          attribute's value can be found in the {@link #DashLineEditText} array.
          @attr name com.galberel.zealer:distance
        */
        public static final int DashLineEditText_distance = 3;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#segments_cnt}
          attribute's value can be found in the {@link #DashLineEditText} array.
          @attr name com.galberel.zealer:segments_cnt
        */
        public static final int DashLineEditText_segments_cnt = 0;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#text_size}
          attribute's value can be found in the {@link #DashLineEditText} array.
          @attr name com.galberel.zealer:text_size
        */
        public static final int DashLineEditText_text_size = 2;
        /** Attributes that can be used with a EnhanceTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #EnhanceTextView_textBold com.galberel.zealer:textBold}</code></td><td></td></tr>
           <tr><td><code>{@link #EnhanceTextView_textColor com.galberel.zealer:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #EnhanceTextView_textContent com.galberel.zealer:textContent}</code></td><td></td></tr>
           <tr><td><code>{@link #EnhanceTextView_textSize com.galberel.zealer:textSize}</code></td><td></td></tr>
           </table>
           @see #EnhanceTextView_textBold
           @see #EnhanceTextView_textColor
           @see #EnhanceTextView_textContent
           @see #EnhanceTextView_textSize
         */
        public static final int[] EnhanceTextView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#textBold}
          attribute's value can be found in the {@link #EnhanceTextView} array.
          @attr name com.galberel.zealer:textBold
        */
        public static final int EnhanceTextView_textBold = 3;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#textColor}
          attribute's value can be found in the {@link #EnhanceTextView} array.
          @attr name com.galberel.zealer:textColor
        */
        public static final int EnhanceTextView_textColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#textContent}
          attribute's value can be found in the {@link #EnhanceTextView} array.
          @attr name com.galberel.zealer:textContent
        */
        public static final int EnhanceTextView_textContent = 0;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#textSize}
          attribute's value can be found in the {@link #EnhanceTextView} array.
          @attr name com.galberel.zealer:textSize
        */
        public static final int EnhanceTextView_textSize = 2;
        /** Attributes that can be used with a Panel.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Panel_animationDuration com.galberel.zealer:animationDuration}</code></td><td></td></tr>
           <tr><td><code>{@link #Panel_closedHandle com.galberel.zealer:closedHandle}</code></td><td></td></tr>
           <tr><td><code>{@link #Panel_linearFlying com.galberel.zealer:linearFlying}</code></td><td></td></tr>
           <tr><td><code>{@link #Panel_openedHandle com.galberel.zealer:openedHandle}</code></td><td></td></tr>
           <tr><td><code>{@link #Panel_position com.galberel.zealer:position}</code></td><td></td></tr>
           </table>
           @see #Panel_animationDuration
           @see #Panel_closedHandle
           @see #Panel_linearFlying
           @see #Panel_openedHandle
           @see #Panel_position
         */
        public static final int[] Panel = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#animationDuration}
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.galberel.zealer:animationDuration
        */
        public static final int Panel_animationDuration = 0;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#closedHandle}
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.galberel.zealer:closedHandle
        */
        public static final int Panel_closedHandle = 4;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#linearFlying}
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.galberel.zealer:linearFlying
        */
        public static final int Panel_linearFlying = 2;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#openedHandle}
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.galberel.zealer:openedHandle
        */
        public static final int Panel_openedHandle = 3;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#position}
          attribute's value can be found in the {@link #Panel} array.
          @attr name com.galberel.zealer:position
        */
        public static final int Panel_position = 1;
        /** Attributes that can be used with a SmoothButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SmoothButton_transitionDrawable com.galberel.zealer:transitionDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SmoothButton_transitionDrawableLength com.galberel.zealer:transitionDrawableLength}</code></td><td></td></tr>
           <tr><td><code>{@link #SmoothButton_transitionTextColorDown com.galberel.zealer:transitionTextColorDown}</code></td><td></td></tr>
           <tr><td><code>{@link #SmoothButton_transitionTextColorUp com.galberel.zealer:transitionTextColorUp}</code></td><td></td></tr>
           </table>
           @see #SmoothButton_transitionDrawable
           @see #SmoothButton_transitionDrawableLength
           @see #SmoothButton_transitionTextColorDown
           @see #SmoothButton_transitionTextColorUp
         */
        public static final int[] SmoothButton = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#transitionDrawable}
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.galberel.zealer:transitionDrawable
        */
        public static final int SmoothButton_transitionDrawable = 0;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#transitionDrawableLength}
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.galberel.zealer:transitionDrawableLength
        */
        public static final int SmoothButton_transitionDrawableLength = 1;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#transitionTextColorDown}
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.galberel.zealer:transitionTextColorDown
        */
        public static final int SmoothButton_transitionTextColorDown = 3;
        /**
          <p>This symbol is the offset where the {@link com.galberel.zealer.R.attr#transitionTextColorUp}
          attribute's value can be found in the {@link #SmoothButton} array.
          @attr name com.galberel.zealer:transitionTextColorUp
        */
        public static final int SmoothButton_transitionTextColorUp = 2;
    };
}

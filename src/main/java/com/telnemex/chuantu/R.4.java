package com.telnemex.chuantu;

public final class R {
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f0700c7;
        public static final int attention=0x7f0700c9;
        public static final int fans=0x7f0700ca;
        public static final int aa=0x7f0700cb;
        
        public static final int pic=0x7f0700c8;
        /** 日期-格式
         */
        public static final int las_date_format=0x7f070056;
        /** 日期-星期一
         */
        public static final int las_week_Mon=0x7f070058;
        /** 日期-星期二
         */
        public static final int las_week_Tue=0x7f070059;
        /** 日期-星期三
         */
        public static final int las_week_Wed=0x7f07005a;
        /** 日期-星期四
         */
        public static final int las_week_Thu=0x7f07005b;
        /** 日期-星期五
         */
        public static final int las_week_Fri=0x7f07005c;
        /** 日期-星期六
         */
        public static final int las_week_Sat=0x7f07005d;
        /** 日期-星期日
         */
        public static final int las_week_Sun=0x7f070057;
        /** 滤镜集合-常规
         */
        public static final int lsq_filter_Normal=0x7f070068;
        /** 滤镜集合-LOMO
         */
        public static final int lsq_filter_Lomo=0x7f070069;
        public static final int lsq_filter_Abao=0x7f07006a;
        public static final int lsq_filter_Nostalgic=0x7f07006b;
        /** 滤镜集合-Artistic
         */
        public static final int lsq_filter_Artistic=0x7f07006c;
        /** 滤镜集合-鲜亮
         */
        public static final int lsq_filter_Brilliant=0x7f07006d;
        /** 滤镜集合-欢快
         */
        public static final int lsq_filter_Cheerful=0x7f07006e;
        /** 滤镜集合-清晰
         */
        public static final int lsq_filter_Clear=0x7f07006f;
        /** 滤镜集合-衰退
         */
        public static final int lsq_filter_Fade=0x7f070070;
        /** 滤镜集合-森林
         */
        public static final int lsq_filter_Forest=0x7f070071;
        /** 滤镜集合-光滑
         */
        public static final int lsq_filter_Gloss=0x7f070072;
        /** 滤镜集合-色彩和谐
         */
        public static final int lsq_filter_Harmony=0x7f070073;
        /** 滤镜集合-实时
         */
        public static final int lsq_filter_Instant=0x7f070074;
        /** 滤镜集合-采光
         */
        public static final int lsq_filter_Lightup=0x7f070075;
        /** 滤镜集合-清晨
         */
        public static final int lsq_filter_Morning=0x7f070076;
        /** 滤镜集合-新生
         */
        public static final int lsq_filter_Newborn=0x7f070077;
        /** 滤镜集合-暗黑
         */
        public static final int lsq_filter_Noir=0x7f070078;
        /** 滤镜集合-自然
         */
        public static final int lsq_filter_Relaxed=0x7f070079;
        /** 滤镜集合-粗犷
         */
        public static final int lsq_filter_Rough=0x7f07007a;
        /** 滤镜集合-浓厚
         */
        public static final int lsq_filter_Thick=0x7f07007b;
        /** 滤镜集合-复古
         */
        public static final int lsq_filter_Vintage=0x7f07007c;
        /** 滤镜集合-Leica
         */
        public static final int lsq_filter_Leica=0x7f07007d;
        /** 滤镜集合-自然美肤
         */
        public static final int lsq_filter_SkinNature=0x7f07007e;
        /** 滤镜集合-美白粉嫩
         */
        public static final int lsq_filter_SkinPink=0x7f07007f;
        /** 滤镜集合-晶莹水润
         */
        public static final int lsq_filter_SkinJelly=0x7f070080;
        /** 滤镜集合-暗黑
         */
        public static final int lsq_filter_SkinNoir=0x7f070081;
        /** 滤镜集合-红润
         */
        public static final int lsq_filter_SkinRuddy=0x7f070082;
        /** 滤镜集合-美白粉嫩
         */
        public static final int lsq_filter_SkinPowder=0x7f070083;
        /** 滤镜集合-红润甜蜜
         */
        public static final int lsq_filter_SkinSugar=0x7f070084;
        /** 滤镜集合-魔幻红
         */
        public static final int lsq_filter_MagicRed=0x7f070085;
        /** 滤镜集合-魔幻黄
         */
        public static final int lsq_filter_MagicYellow=0x7f070086;
        /** 滤镜集合-魔幻蓝
         */
        public static final int lsq_filter_MagicBlue=0x7f070087;
        /** 滤镜集合-魔幻绿
         */
        public static final int lsq_filter_MagicGreen=0x7f070088;
        /** 滤镜集合-魔幻紫
         */
        public static final int lsq_filter_MagicPurple=0x7f070089;
        /** 滤镜集合-基础美白
         */
        public static final int lsq_filter_SkinWhitening=0x7f07008a;
        /** 滤镜集合-双次混合美白
         */
        public static final int lsq_filter_SkinTwiceMixed=0x7f07008b;
        /** 滤镜集合-自定义双次混合美白
         */
        public static final int lsq_filter_SkinTwiceMixedSigma=0x7f07008c;
        /** 滤镜集合-肤色美白
         */
        public static final int lsq_filter_SkinWhiteMixed=0x7f07008d;
        /** 滤镜集合-RGB空间肤色
         */
        public static final int lsq_filter_SkinRGBSpace=0x7f07008e;
        /** 滤镜集合-肤色混合
         */
        public static final int lsq_filter_SkinColorMixed=0x7f07008f;
        /** 滤镜集合-模糊虚化
         */
        public static final int lsq_filter_BokehBlur=0x7f070090;
        /** 滤镜集合-秋天的颜色
         */
        public static final int lsq_filter_SenseOfAutumn=0x7f070091;
        /** 滤镜集合-多彩画面
         */
        public static final int lsq_filter_Coloration=0x7f070092;
        /** 滤镜集合-清晨
         */
        public static final int lsq_filter_Freshmorning=0x7f070094;
        /** 滤镜集合-假日阳光
         */
        public static final int lsq_filter_Holidaysunshine=0x7f070095;
        /** 滤镜集合-紫月
         */
        public static final int lsq_filter_Purplemoon=0x7f070096;
        /** 滤镜集合-夏日阳光
         */
        public static final int lsq_filter_Summersunshine=0x7f070097;
        /** 滤镜集合-冬日阳光
         */
        public static final int lsq_filter_Wintersunshine=0x7f070098;
        /** 滤镜集合-荧光
         */
        public static final int lsq_filter_Fluorescent=0x7f070093;
        /** 分组-美食
         */
        public static final int lsq_filter_group_Food=0x7f070060;
        public static final int lsq_filter_group_Enhance=0x7f070061;
        /** 分组-炫光
         */
        public static final int lsq_filter_group_Glare=0x7f070062;
        /** 分组-Leica
         */
        public static final int lsq_filter_group_Leica=0x7f07005e;
        /** 分组-Lomo
         */
        public static final int lsq_filter_group_Lomo=0x7f07005f;
        /** 分组-美肤
         */
        public static final int lsq_filter_group_Beauty=0x7f070063;
        /** 分组-艺术
         */
        public static final int lsq_filter_group_Magic=0x7f070064;
        /** 界面-更多滤镜-标题
         */
        public static final int lsq_filter_online_title=0x7f070065;
        /** 界面-滤镜-删除-标题
         */
        public static final int lsq_filter_remove_title=0x7f070066;
        /** 界面-滤镜-删除-提示
         */
        public static final int lsq_filter_remove_msg=0x7f070067;

        public static final int lsq_sdk_name=0x7f070000;
        public static final int lsq_filter_set_smoothing=0x7f070099;
        public static final int lsq_filter_set_whitening=0x7f07009a;
        public static final int lsq_filter_set_blurSize=0x7f07009b;
        public static final int lsq_filter_set_blurWeight=0x7f07009c;
        public static final int lsq_filter_set_skinColorThreshold=0x7f07009d;
        public static final int lsq_filter_set_skinColorThresholdQuadraticMixture=0x7f07009e;
        public static final int lsq_filter_set_distanceNormalizationFactor=0x7f07009f;
        public static final int lsq_filter_set_blurSigma=0x7f0700a0;
        public static final int lsq_filter_set_mixied=0x7f0700a1;
        public static final int lsq_filter_set_saturation=0x7f0700a2;
        public static final int lsq_filter_set_contrast=0x7f0700a3;
        public static final int lsq_filter_set_sharpness=0x7f0700a4;
        public static final int lsq_filter_set_highlights=0x7f0700a5;
        public static final int lsq_filter_set_shadows=0x7f0700a6;
        public static final int lsq_filter_set_temperature=0x7f0700a7;
        public static final int lsq_filter_set_skinColor=0x7f0700a8;
        public static final int lsq_filter_set_autumnColorThreshold=0x7f0700a9;
        public static final int lsq_filter_set_hue=0x7f0700aa;
        public static final int lsq_filter_set_hueSpace=0x7f0700ab;
        public static final int lsq_filter_set_brightness=0x7f0700ac;
        public static final int lsq_filter_set_exposure=0x7f0700ad;
        public static final int lsq_filter_set_vignette=0x7f0700ae;
        public static final int lsq_filter_set_aperture=0x7f0700af;
        public static final int lsq_filter_set_adjustment=0x7f0700b0;
        public static final int lsq_filter_set_selective=0x7f0700b1;
        public static final int lsq_filter_set_linear=0x7f0700b2;
        public static final int lsq_filter_set_radial=0x7f0700b3;
        public static final int lsq_filter_set_radius=0x7f0700b4;
        public static final int lsq_filter_set_centerX=0x7f0700b5;
        public static final int lsq_filter_set_centerY=0x7f0700b6;
        public static final int lsq_filter_set_excessive=0x7f0700b7;
        public static final int lsq_filter_set_maskAlpha=0x7f0700b8;
        public static final int lsq_filter_set_degree=0x7f0700b9;
        public static final int lsq_reset=0x7f070003;
        public static final int lsq_text=0x7f070002;
        public static final int lsq_exit_info=0x7f070001;
        public static final int lsq_initing=0x7f070004;
        public static final int lsq_inited=0x7f070005;
        /** 下拉刷新 - 下拉刷新
         */
        public static final int lsq_refresh_list_view_state_visible=0x7f070006;
        /** 下拉刷新 - 隐藏
         */
        public static final int lsq_refresh_list_view_state_hidden=0x7f070007;
        /** 下拉刷新 - 触发(松开刷新)
         */
        public static final int lsq_refresh_list_view_state_triggered=0x7f070008;
        /** 下拉刷新 - 刷新中
         */
        public static final int lsq_refresh_list_view_state_loading=0x7f070009;
        /** 下拉刷新 - 最后更新日期描述模板
         */
        public static final int lsq_refresh_list_view_state_lasttime=0x7f07000a;
        public static final int lsq_refresh_list_view_state_load_more=0x7f07000b;
        public static final int lsq_date_seconds_ago=0x7f07000c;
        /** 60分钟内 1分钟
         */
        public static final int lsq_date_minutes_ago=0x7f07000d;
        /** 日期-X小时前
         */
        public static final int lsq_date_hours_ago=0x7f07000e;
        /** 日期-年月日
         */
        public static final int lsq_date_year=0x7f070010;
        /** 日期-月日
         */
        public static final int lsq_date_month=0x7f07000f;
        /** 日期-今天
         */
        public static final int lsq_date_today=0x7f070011;
        /** 年-月-日
         */
        public static final int lsq_date_formater=0x7f070012;

        public static final int lsq_nav_cancel=0x7f070013;
        public static final int lsq_nav_back=0x7f070014;
        public static final int lsq_nav_more=0x7f070015;
        public static final int lsq_nav_remove=0x7f070016;
        public static final int lsq_nav_complete=0x7f070017;
        public static final int lsq_button_close=0x7f070019;
        public static final int lsq_button_done=0x7f070018;
        public static final int lsq_button_switch_camera=0x7f07001a;
        public static final int lsq_button_flash=0x7f07001b;
        public static final int lsq_button_flash_model_off=0x7f07001c;
        public static final int lsq_button_flash_model_auto=0x7f07001d;
        public static final int lsq_button_flash_model_open=0x7f07001e;
        public static final int lsq_avatar_actionsheet_title=0x7f07001f;
        public static final int lsq_avatar_actionsheet_cancel=0x7f070020;
        public static final int lsq_avatar_actionsheet_camera=0x7f070021;
        public static final int lsq_avatar_actionsheet_album=0x7f070022;
        public static final int lsq_carema_alert_title=0x7f070023;
        public static final int lsq_carema_no_device=0x7f070024;
        public static final int lsq_carema_no_access=0x7f070025;
        public static final int lsq_carema_image_process=0x7f070026;
        public static final int lsq_carema_image_process_completed=0x7f070027;
        public static final int lsq_album_title=0x7f070028;
        public static final int lsq_album_total_format=0x7f070029;
        public static final int lsq_album_empty=0x7f07002a;
        public static final int lsq_album_broken_msg=0x7f07002b;
        public static final int lsq_save_saveToTemp=0x7f07002c;
        public static final int lsq_save_saveToTemp_completed=0x7f07002d;
        public static final int lsq_save_saveToTemp_failed=0x7f07002e;
        public static final int lsq_save_saveToAlbum=0x7f07002f;
        public static final int lsq_save_saveToAlbum_succeed=0x7f070030;
        public static final int lsq_save_saveToAlbum_failed=0x7f070031;
        public static final int lsq_save_unsupport_storage_title=0x7f070032;
        public static final int lsq_save_not_found_sdcard=0x7f070033;
        public static final int lsq_save_insufficient_storage_space=0x7f070034;
        public static final int lsq_edit_button_complete=0x7f070035;
        public static final int lsq_edit_loading=0x7f070036;
        public static final int lsq_edit_filter_processing=0x7f070037;
        public static final int lsq_edit_processing=0x7f070038;
        public static final int lsq_edit_processed=0x7f070039;
        public static final int lsq_edit_entry_filter=0x7f07003a;
        public static final int lsq_edit_entry_sticker=0x7f07003c;
        public static final int lsq_edit_entry_cuter=0x7f07003b;
        public static final int lsq_edit_cuter_ratio_orgin=0x7f07003d;
        public static final int lsq_edit_cuter_ratio_1_1=0x7f07003e;
        public static final int lsq_edit_cuter_ratio_2_3=0x7f07003f;
        public static final int lsq_edit_cuter_ratio_3_4=0x7f070040;
        public static final int lsq_edit_cuter_ratio_9_16=0x7f070041;
        public static final int lsq_edit_title=0x7f070042;
        public static final int lsq_edit_multiple_title=0x7f070043;
        public static final int lsq_edit_skin_title=0x7f070044;
        public static final int lsq_sticker_title=0x7f070045;
        public static final int lsq_sticker_cate_default=0x7f070046;
        public static final int lsq_sticker_cate_watermark=0x7f070047;
        public static final int lsq_sticker_cate_mood=0x7f070048;
        public static final int lsq_sticker_cate_frame=0x7f070049;
        public static final int lsq_sticker_loading=0x7f07004a;
        public static final int lsq_sticker_load_unexsit=0x7f07004b;
        public static final int lsq_sticker_over_limit=0x7f07004c;
        public static final int lsq_sticker_total_format=0x7f07004d;
        public static final int lsq_sticker_empty=0x7f07004e;
        public static final int lsq_sticker_empty_msg=0x7f07004f;
        public static final int lsq_sticker_1_1=0x7f070050;
        public static final int lsq_sticker_online_title=0x7f070051;
        public static final int lsq_sticker_remove_title=0x7f070052;
        public static final int lsq_sticker_remove_msg=0x7f070053;
        public static final int lsq_sticker_cate_all=0x7f070054;
        public static final int lsq_sticker_cate_history=0x7f070055;
        public static final int lsq_network_request_error=0x7f0700ba;
        public static final int lsq_network_request_return_error=0x7f0700bb;
        public static final int lsq_network_connection_without=0x7f0700bc;
        public static final int lsq_network_connection_interruption=0x7f0700bd;
        public static final int lsq_network_connection_failed=0x7f0700be;
        public static final int lsq_network_connection_timeout=0x7f0700bf;
        public static final int lsq_network_paser_data_failed=0x7f0700c0;
        /** 下拉刷新 - 下拉刷新
         */
        public static final int pull_to_refresh_pull_label=0x7f0700c1;
        /** 下拉刷新 - 松开刷新
         */
        public static final int pull_to_refresh_release_label=0x7f0700c2;
        /** 下拉刷新 - 刷新中
         */
        public static final int pull_to_refresh_refreshing_label=0x7f0700c3;
        /** 上拉刷新 - 上拉刷新(翻页)
         */
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f0700c4;
        /** 上拉刷新 - 松开刷新
         */
        public static final int pull_to_refresh_from_bottom_release_label=0x7f0700c5;
        /** 上拉刷新 - 刷新中
         */
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f0700c6;
    }
    public static final class style {
        public static final int lsq_sdkBaseTheme=0x7f080000;
        public static final int lsq_sdkTheme=0x7f080001;
        public static final int lsq_split=0x7f080002;
        public static final int lsq_dotView=0x7f080003;
        public static final int lsq_badgeView=0x7f080004;
        public static final int lsq_listView=0x7f080005;
        public static final int lsq_listSplitView=0x7f080006;
        public static final int lsq_textShadow=0x7f080007;
        public static final int lsq_lineTextShadow=0x7f080008;
        public static final int lsq_lineText=0x7f080009;
        public static final int lsq_actionsheetButton=0x7f08000a;
        public static final int lsq_edit_entryOptionButton=0x7f08000b;
        public static final int AppBaseTheme=0x7f08000c;
        public static final int AppTheme=0x7f08000d;
        /** Dialog
         */
        public static final int AlertDialogStyle=0x7f08000e;
        public static final int MyDialog=0x7f08000f;
        public static final int ShareDialog=0x7f080010;
        public static final int SeeDialogStyle=0x7f080011;
        public static final int SeeDialogStyless=0x7f080012;
        public static final int ActionSheetDialogStyle=0x7f080013;
        public static final int ActionSheetDialogAnimation=0x7f080014;
        public static final int AnimHead=0x7f080015;
        public static final int ImageScale=0x7f080016;
        public static final int WindowAnimation=0x7f080017;
        public static final int MyTheme=0x7f080018;
        public static final int MyThemeNoActionBar=0x7f080019;
        public static final int MyActionBar=0x7f08001a;
        public static final int WizardPageContainer=0x7f08001b;
        public static final int WizardPageTitle=0x7f08001c;
        public static final int WizardPageContent=0x7f08001d;
        public static final int WizardFormLabel=0x7f08001e;
        public static final int WizardPageImage=0x7f08001f;
        public static final int WizardPageImageContainer=0x7f080020;
        public static final int WizardButtonBarButton=0x7f080021;
        public static final int Custom_Progress=0x7f080022;
        public static final int Widget_CirclePageIndicator=0x7f080023;
        public static final int Theme_Default_NoActionBar=0x7f080024;
        public static final int chat_text_date_style=0x7f080025;
        public static final int chat_text_name_style=0x7f080026;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator={
            0x7f010017,0x7f010018,0x7f010019,
            0x7f01001a,0x7f01001b,0x7f01001c,
            0x7f01001d
        };
        public static final int CirclePageIndicator_centered=0;
        public static final int CirclePageIndicator_fillColor=1;
        public static final int CirclePageIndicator_orientation=2;
        public static final int CirclePageIndicator_radius=3;
        public static final int CirclePageIndicator_snap=4;
        public static final int CirclePageIndicator_strokeColor=5;
        public static final int CirclePageIndicator_strokeWidth=6;
        public static final int[] PullToRefresh={
            0x7f010000,0x7f010001,0x7f010002,
            0x7f010003,0x7f010004,0x7f010005,
            0x7f010006,0x7f010007,0x7f010008,
            0x7f010009,0x7f01000a,0x7f01000b,
            0x7f01000c,0x7f01000d,0x7f01000e,
            0x7f01000f,0x7f010010,0x7f010011,
            0x7f010012
        };
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        public static final int[] BounceBackViewPager={
            0x7f01002d,0x7f01002e
        };
        public static final int BounceBackViewPager_overscroll_animation_duration=1;
        public static final int BounceBackViewPager_overscroll_translation=0;
        public static final int[] ViewPagerIndicator={
            0x7f010015,0x7f010016
        };
        public static final int ViewPagerIndicator_circlePageIndicatorStyle=0;
        public static final int ViewPagerIndicator_titlePageIndicatorStyle=1;
        public static final int[] CircleImageView={
            0x7f010013,0x7f010014
        };
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_width=0;
        public static final int[] RoundAngleImageView={
            0x7f01002b,0x7f01002c
        };
        public static final int RoundAngleImageView_rounHeight=1;
        public static final int RoundAngleImageView_rounWidth=0;
        public static final int[] TitlePageIndicator={
            0x7f01001e,0x7f01001f,0x7f010020,
            0x7f010021,0x7f010022,0x7f010023,
            0x7f010024,0x7f010025,0x7f010026,
            0x7f010027,0x7f010028,0x7f010029,
            0x7f01002a
        };
        public static final int TitlePageIndicator_clipPadding=0;
        public static final int TitlePageIndicator_footerColor=1;
        public static final int TitlePageIndicator_footerIndicatorHeight=4;
        public static final int TitlePageIndicator_footerIndicatorStyle=3;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=5;
        public static final int TitlePageIndicator_footerLineHeight=2;
        public static final int TitlePageIndicator_footerPadding=6;
        public static final int TitlePageIndicator_selectedBold=8;
        public static final int TitlePageIndicator_selectedColor=7;
        public static final int TitlePageIndicator_textColor=9;
        public static final int TitlePageIndicator_textSize=10;
        public static final int TitlePageIndicator_titlePadding=11;
        public static final int TitlePageIndicator_topPadding=12;
    }
}

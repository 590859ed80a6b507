package ru.quavilio.pdftovideoconverter_pdf2mp4;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import prefs.AppPrefs;

// Класс приложения, инициализируется самим Android ещё до первого Activity
// Применяется для тех задач, которые должны выполняться один раз — например, подключить аналитику
public class App extends Application {

  // Вызывается Android при запуске приложения, только один раз за всю жизнь процесса
  @Override
  public final void onCreate() {
    super.onCreate();

    // Параметры инициализации AppMetrica
    YandexMetricaConfig appMetricaConfig = YandexMetricaConfig
      .newConfigBuilder("YOUR_APPMETRICA_API_KEY")
      .build();

    // Запуск SDK с заданными параметрами и контекстом приложения
    YandexMetrica.activate(this.getApplicationContext(), appMetricaConfig);

    // Автоматическое отслеживание всех Activity без написания onResume/onPause в каждой
    YandexMetrica.enableActivityAutoTracking(this);

    // Инициализация синглтона AppPrefs при самом старте приложения
    if (AppPrefs.instance == null) {
      // AppPrefs.instance is created once per process here. AdmobAds reads it without a null
      // check, so it must exist before any ad method runs.
      AppPrefs.instance = new AppPrefs(this);
    }
  }

}

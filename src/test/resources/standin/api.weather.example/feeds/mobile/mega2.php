<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0"><dict>
<key>units</key><string>us</string>
<key>location</key><dict><key>city</key><string>Raleigh</string><key>timezone</key><string>America/New_York</string><key>lat</key><real>35.78</real><key>lon</key><real>-78.64</real></dict>
<key>current</key><dict><key>ob_time</key><string>2026-06-01 14:00:00</string><key>sunrise</key><string>2026-06-01 06:00:00</string><key>sunset</key><string>2026-06-01 20:30:00</string><key>wx</key><string>Sunny</string><key>icon_code</key><string>32</string><key>temp_F</key><real>86.0</real><key>rh</key><real>40.0</real><key>wnd_dir</key><string>SW</string><key>wnd_spd_mph</key><real>10.0</real><key>day_night</key><string>day</string></dict>
<key>daily</key><array>
<dict><key>summary_date</key><string>6/1/2026</string><key>sunrise</key><string>06:00 AM</string><key>sunset</key><string>08:30 PM</string><key>wx</key><string>Sunny</string><key>max_temp_F</key><real>90.0</real><key>min_temp_F</key><real>68.0</real><key>text_description</key><string>Sunny and hot.</string></dict>
</array>
<key>hourly</key><array></array>
</dict></plist>
